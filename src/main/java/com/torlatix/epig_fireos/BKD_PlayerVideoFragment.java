/*
 * Plays a live stream in a video fragment driven by an ExoPlayer adapter and the transport glue,
 * and can switch channels without being recreated. onCreate joins the glue to a video glue host,
 * reads the channel position from its arguments, and starts the stream URL found in the activity's
 * intent once the player is prepared. switchToChannel looks the channel up in ChannelsLab, plays
 * its stream, and saves the activity's old position as the previously watched channel. It then
 * moves the activity and the EPG fragment to the new position. Both methods assume the hosting
 * activity is a PlaybackActivity.
 */
package com.torlatix.epig_fireos;

import android.net.Uri;
import android.os.Bundle;

public class BKD_PlayerVideoFragment extends BKD_VideoSupportFragment {

    public static final String TAG = "BKD_PlayerVideoFragment";

    /**
     * Channel position, read from the arguments written by newInstance; the keys used there must
     * match the ones read in onCreate.
     */
    int mIndexOfM3U;
    int mGroupIndex;
    String mGroupTitle;
    int mChannelIndexInGroup;
    boolean isKeyPressFromDialogFragment = false;

    BKD_ExoPlayerAdapter playerAdapter;
    BKD_PlayerTransportControlGlue<BKD_ExoPlayerAdapter> mTransportControlGlue;
    BKD_VideoSupportFragmentGlueHost glueHost;
    UserData mUserData;

    /**
     * Packs the position into arguments so it is restored with the fragment; onCreate reads it
     * back with getArguments, which it assumes is non-null.
     */
    public static BKD_PlayerVideoFragment newInstance(int indexOfM3U, int groupIndex, String groupTitle,
                                                      int channelIndexInGroup) {
        BKD_PlayerVideoFragment fragment = new BKD_PlayerVideoFragment();
        Bundle args = new Bundle();
        args.putInt("indexOfM3U", indexOfM3U);
        args.putInt("groupIndex", groupIndex);
        args.putString("groupTitle", groupTitle);
        args.putInt("channelIndexInGroup", channelIndexInGroup);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glueHost = new BKD_VideoSupportFragmentGlueHost(this);
        mUserData = UserData.getInstance(getContext());

        playerAdapter = new BKD_ExoPlayerAdapter(getContext());
        mTransportControlGlue = new BKD_PlayerTransportControlGlue<>(getContext(), playerAdapter);
        mTransportControlGlue.setHost(glueHost);

        mIndexOfM3U = getArguments().getInt("indexOfM3U");
        mGroupIndex = getArguments().getInt("groupIndex");
        mGroupTitle = getArguments().getString("groupTitle");
        mChannelIndexInGroup = getArguments().getInt("channelIndexInGroup");

        playerAdapter = new BKD_ExoPlayerAdapter(getContext());
        mTransportControlGlue = new BKD_PlayerTransportControlGlue<>(getContext(), playerAdapter);
        mTransportControlGlue.setHost(glueHost);

        // The stream comes from the activity's intent extra "streamUrl", not from the fragment
        // arguments.
        String url = getActivity().getIntent().getStringExtra("streamUrl");
        playerAdapter.setDataSource(Uri.parse(url));

        // Playback starts once the adapter reports it is prepared, not at this call.
        mTransportControlGlue.playWhenPrepared();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards the case where onCreate did not get far enough to build the glue.
        if (mTransportControlGlue != null) {
            mTransportControlGlue.pause();
        }
    }

    public void switchToChannel(int m3UIndex, int groupIndex, int channelIndexInGroup) {
        // The current stream is paused before its data source is replaced.
        playerAdapter.pause();
        Channel channel = ChannelsLab.get(getContext())
                .getGroupByIndex(m3UIndex, groupIndex)
                .getChannels().get(channelIndexInGroup);

        playerAdapter.setDataSource(Uri.parse(channel.getStreamUrl()));
        mTransportControlGlue.playWhenPrepared();
        // Reads the activity's position before the fields are overwritten below; reversing the
        // order would record the new channel as the previous one.
        PreviouslyWatchedChannel previouslyWatchedChannel = new PreviouslyWatchedChannel(
                ((PlaybackActivity) getActivity()).mIndexOfM3U,
                ((PlaybackActivity) getActivity()).mGroupIndex,
                ((PlaybackActivity) getActivity()).mChannelIndexInGroup);
        mUserData.setPreviouslyWatchedChannel(previouslyWatchedChannel);

        // update currently playing channel
        ((PlaybackActivity) getActivity()).mIndexOfM3U = m3UIndex;
        ((PlaybackActivity) getActivity()).mGroupTitle = channel.getGroupTitle();
        ((PlaybackActivity) getActivity()).mGroupIndex = groupIndex;
        ((PlaybackActivity) getActivity()).mChannelIndexInGroup = channelIndexInGroup;

        // Example: switching from channel 5 to channel 7 of group 2 saves (m3u, 2, 5) as previous,
        // sets the activity to (m3u, 2, 7), and selects position 7 in the EPG row before it
        // refreshes.
        getBKD_ChannelEPGFragment().mChannelIndexInGroup = channelIndexInGroup;
        getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(channelIndexInGroup);
        getBKD_ChannelEPGFragment().updateMe();
    }
}
