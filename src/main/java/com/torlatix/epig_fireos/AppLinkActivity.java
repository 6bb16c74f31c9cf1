/*
 * Opens a favorite channel from a home-screen link. The last path segment of the incoming URI is
 * taken as the channel's tvg name, looked up in the favorites group, and passed to
 * PlaybackActivity with the favorites M3U and group indices. If no M3U data is loaded yet, the
 * activity registers itself as the ChannelsLab callback, starts loading and shows a spinner
 * fragment, and onDataLoaded then does the same lookup and launch. On either path the activity
 * finishes itself after starting playback.
 */
package com.torlatix.epig_fireos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AppLinkActivity extends Activity implements ChannelsLab.ChannelsLabCallback {

    private static final String TAG = "AppLinkActivity";
    private ChannelsLab channelsLab;
    String streamUrl, tvgName;
    int channelIndexInGroup;
    private final static int SPINNER_WIDTH = 100;
    private final static int SPINNER_HEIGHT = 100;
    SpinnerFragment mSpinnerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applink);

        final Intent i = getIntent();
        final Uri uri = i.getData();
        // This is the value AppLinkHelper.buildStreamUri appended, so a link ending in
        // ".../stream/ABC" yields the tvg name "ABC".
        tvgName = uri.getLastPathSegment();

        channelsLab = ChannelsLab.get(getApplicationContext());
        // An empty M3U list means nothing is loaded yet, so the favorites lookup cannot run until
        // loading completes.
        if (channelsLab.getM3Us().size() == 0) {
            // app is not running -> need to load data
            channelsLab.setCallback(this);
            channelsLab.loadData();
            mSpinnerFragment = new SpinnerFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.root_layout_applink_activity, mSpinnerFragment).commit();
        } else {
            // app is already running -> all data is already loaded
            channelIndexInGroup = channelsLab.getIndexOfFavoriteChannelByTvgName(tvgName);
            Log.i(TAG, "channelIndexInGroup: " + channelIndexInGroup);
            // The index is taken within the favorites group, so the stream URL must come from that
            // same group's channel list.
            streamUrl = channelsLab.getFavoritesGroup().getChannels().get(channelIndexInGroup)
                    .getStreamUrl();

            Intent intent = new Intent(this, PlaybackActivity.class);
            intent.putExtra("streamUrl", streamUrl);
            intent.putExtra("indexOfM3U", Constants.M3U_INDEX_FAVORITES);
            intent.putExtra("groupIndex", Constants.GROUP_INDEX_FAVORITES);
            intent.putExtra("groupTitle", "Favorites");
            intent.putExtra("channelIndexInGroup", channelIndexInGroup);
            // This flag tells PlaybackActivity that it was started from a home-screen channel link
            // rather than from inside the app.
            intent.putExtra("isLaunchedFromHomeScreenChannel", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDataLoaded() {
        Log.i(TAG, "onDataLoaded");
        channelIndexInGroup = channelsLab.getIndexOfFavoriteChannelByTvgName(tvgName);
        Log.i(TAG, "channelIndexInGroup: " + channelIndexInGroup);
        streamUrl = channelsLab.getFavoritesGroup().getChannels().get(channelIndexInGroup)
                .getStreamUrl();

        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("streamUrl", streamUrl);
        intent.putExtra("indexOfM3U", Constants.M3U_INDEX_FAVORITES);
        intent.putExtra("groupIndex", Constants.GROUP_INDEX_FAVORITES);
        intent.putExtra("groupTitle", "Favorites");
        intent.putExtra("channelIndexInGroup", channelIndexInGroup);
        intent.putExtra("isLaunchedFromHomeScreenChannel", true);
        startActivity(intent);

        // Posting with zero delay runs the spinner removal on a later pass of the main looper,
        // after this callback has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction()
                        .remove(mSpinnerFragment).commit();
            }
        }, 0);

        finish();
    }

    /**
     * Its whole view is a ProgressBar. When the container is a FrameLayout, the bar is centred and
     * sized 100 by 100.
     */
    public static class SpinnerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(getActivity());
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        SPINNER_WIDTH, SPINNER_HEIGHT, Gravity.CENTER);
                progressBar.setLayoutParams(layoutParams);
            }
            return progressBar;
        }
    }
}
