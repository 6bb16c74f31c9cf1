/*
 * Shows the channels of one M3U group as a single-row horizontal grid, with each item drawn by
 * EPGChannelRowPresenter together with that channel's programme list. The group's channels are
 * copied at creation, and the selected position is tracked in mCurrentPos. As the presenter's
 * UserActionListener, it forwards a channel-change request to the player fragment tagged
 * "playbackvideofragment". Marking a programme toggles the single MarkedShow held by ChannelsLab.
 * updateMe reloads the adapter from ChannelsLab so that refreshed data is shown.
 */
package com.torlatix.epig_fireos;

import android.os.Bundle;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BKD_ChannelEPGFragment extends Fragment implements UserActionListener {

    private ChannelsLab channelsLab;
    public static final String TAG = "BKD_ChannelEPGFragment";
    HorizontalGridView mHGV;
    private CustomArrayObjectAdapter mCustomArrayObjectAdapter;
    private ItemBridgeAdapter mItemBridgeAdapter;
    View mRootView;
    public int mIndexOfM3U;
    String mGroupTitle;
    public int mChannelIndexInGroup;
    /**
     * This is the row position currently selected. It starts at mChannelIndexInGroup, and both
     * listener callbacks use it as the channel index within the group.
     */
    public int mCurrentPos;
    ArrayList<Channel> channelsInGroup;
    public int mGroupIndex;
    Group group;
    UserData mUserData;


    /**
     * The values go into the fields and also into the arguments, and onCreate reads them back from
     * the arguments.
     */
    public static BKD_ChannelEPGFragment newInstance(int indexOfM3U, String groupTitle, int channelIndexInGroup) {
        BKD_ChannelEPGFragment f = new BKD_ChannelEPGFragment();
        f.mIndexOfM3U = indexOfM3U;
        f.mGroupTitle = groupTitle;
        f.mChannelIndexInGroup = channelIndexInGroup;
        // Kept as arguments too, so a fragment the system re-creates gets them back.
        Bundle args = new Bundle();
        args.putInt("indexOfM3U", indexOfM3U);
        args.putString("groupTitle", groupTitle);
        args.putInt("channelIndexInGroup", channelIndexInGroup);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndexOfM3U = getArguments().getInt("indexOfM3U");
        mGroupTitle = getArguments().getString("groupTitle");
        mChannelIndexInGroup = getArguments().getInt("channelIndexInGroup");
        channelsLab = ChannelsLab.get(getContext());
        // The group is found by its title within the given M3U. Its channels are then added to a
        // new list, so later changes to the group's own list do not alter this initial copy.
        group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        channelsInGroup = new ArrayList<>();
        channelsInGroup.addAll(group.getChannels());
        mUserData = UserData.getInstance(getContext());
    }

    public void updateMe() {
        Log.i(TAG, "updateMe called");
        Group g = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        // The group is fetched again by title rather than reused from the field, so channels that
        // ChannelsLab has reloaded replace the adapter contents.
        mCustomArrayObjectAdapter.replaceAll(g.getChannels());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_channel_epg, container, false);
        mHGV = (HorizontalGridView) mRootView.findViewById(R.id.epg_list);
        mHGV.setNumRows(1);
        // With a cache size of 0, off-screen item views are not held in the view cache, so they
        // are rebound when they scroll back.
        mHGV.setItemViewCacheSize(0);
        EPGChannelRowPresenter epgChannelRowPresenter = new EPGChannelRowPresenter(this, getContext());
        mCustomArrayObjectAdapter = new CustomArrayObjectAdapter(epgChannelRowPresenter);
        for (Channel channel : channelsInGroup) {
            mCustomArrayObjectAdapter.add(channel);
        }

        mItemBridgeAdapter = new ItemBridgeAdapter(mCustomArrayObjectAdapter);
        mHGV.setAdapter(mItemBridgeAdapter);

        // mCurrentPos is seeded with the initial selection, so the first selection callback for
        // that same position does not reset its programme list.
        mHGV.setSelectedPosition(mChannelIndexInGroup);
        mCurrentPos = mChannelIndexInGroup;
        mHGV.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if (position != mCurrentPos) {
                    // reset the programme list of the newly selected channel to its first entry
                    VerticalGridView vGVEPG24Hours =
                            (VerticalGridView) child.itemView.findViewById(R.id.vgv_epg_24_hours);
                    // A programme list that is still scrolling is left as it is, and only an idle
                    // list jumps back to its first programme.
                    if (vGVEPG24Hours.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        vGVEPG24Hours.setSelectedPosition(0);
                    }
                    mCurrentPos = position;
                }
            }
        });
        return mRootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceivedChannelChangeRequest() {
        Log.i(TAG, "onReceivedChannelChangeRequest called");
        BKD_PlayerVideoFragment frag = (BKD_PlayerVideoFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("playbackvideofragment");
        // switchToChannel takes indices, so the group index is resolved from the title.
        // mCurrentPos is the channel index, meaning whichever channel is selected in the row at
        // that moment.
        mGroupIndex = channelsLab.getGroupIndexByTitle(mIndexOfM3U, mGroupTitle);
        frag.switchToChannel(mIndexOfM3U, mGroupIndex, mCurrentPos);
    }

    /**
     * ChannelsLab holds at most one marked show, and this method toggles it. If nothing is marked,
     * this programme gets marked. If the same show is already marked, it is unmarked. If a
     * different show is marked, the old one is unmarked and this one is marked. For example, with
     * (M3U 0, "News", channel 2, programme 1) marked, choosing programme 1 of channel 2 again
     * clears the mark, while choosing programme 3 moves the mark there.
     */
    @Override
    public void onChannelMarkedForAutoSwitch(int index) {
        Channel channel = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle).
                getChannels().get(mCurrentPos);
        Programme prog = channel.getProgrammeListNext24Hours().get(index);
        // The start time is in seconds: the support fragment multiplies it by 1000 before
        // comparing it with System.currentTimeMillis to decide when to switch.
        int startDateTime = prog.getStart_utc();

        if (channelsLab.getMarkedShow() != null) {
            MarkedShow currentMarkedShow = channelsLab.getMarkedShow();
            // The previously marked programme is found through the stored indices before the mark
            // is cleared, so that its flag can be reset.
            Programme _prog = channelsLab.getGroupByTitle(currentMarkedShow.getM3UIndex(), currentMarkedShow.getGroupTitle()).
                    getChannels().get(currentMarkedShow.getChannelIndex()).
                    getProgrammeListNext24Hours().get(currentMarkedShow.getProgrammeIndex());
            channelsLab.setMarkedShow(null);

            // Group titles are compared without regard to case.
            if (currentMarkedShow.getM3UIndex() == mIndexOfM3U &&
                    currentMarkedShow.getGroupTitle().equalsIgnoreCase(mGroupTitle) &&
                    currentMarkedShow.getChannelIndex() == mCurrentPos &&
                    currentMarkedShow.getProgrammeIndex() == index) {
                _prog.setMarkedForAutoSwitch(false);
            } else {
                _prog.setMarkedForAutoSwitch(false);
                MarkedShow markedShow = new MarkedShow(mIndexOfM3U, mGroupTitle, mCurrentPos,
                        index, startDateTime);
                channelsLab.setMarkedShow(markedShow);
                prog.setMarkedForAutoSwitch(true);
            }
        } else {
            MarkedShow markedShow = new MarkedShow(mIndexOfM3U, mGroupTitle, mCurrentPos,
                    index, startDateTime);
            channelsLab.setMarkedShow(markedShow);
            prog.setMarkedForAutoSwitch(true);
        }
    }
}
