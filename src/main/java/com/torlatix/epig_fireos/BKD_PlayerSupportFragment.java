/*
 * Playback-screen fragment that hosts the EPG bar. It inflates the leanback playback layout,
 * places a BKD_ChannelEPGFragment in the controls dock as a child fragment, and shows or hides
 * that dock through showEPGBar and hideEPGBar. Lifecycle events are forwarded to an optional
 * BKD_PlayerGlueHost.HostCallback, and buffering changes drive a ProgressBarManager. While
 * resumed, it listens for local "update" broadcasts; these refresh the visible EPG bar and, once a
 * marked show's start time has passed, start a new PlaybackActivity for that show's channel. On
 * destroy, it stores the current channel as the previously watched one if none is stored yet.
 */
package com.torlatix.epig_fireos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.ProgressBarManager;
import androidx.leanback.widget.BaseGridView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BKD_PlayerSupportFragment extends Fragment {

    private static final String TAG = "BKD_PlayerSupportFrag";
    View mRootView;
    View mBackgroundView;
    /**
     * The constructor sets a 500 ms initial delay, so buffering that ends sooner never shows the
     * spinner.
     */
    ProgressBarManager mProgressBarManager = new ProgressBarManager();
    int mIndexOfM3U;
    String mGroupTitle;
    int mChannelIndexInGroup;
    View mEPGBarView;
    View.OnKeyListener mInputEventHandler;
    /**
     * This mirrors the dock's visibility. The broadcast receiver only refreshes the EPG list while
     * it is true.
     */
    boolean isEPGBarVisible;
    BKD_ChannelEPGFragment mBKD_ChannelEPGFragment;
    private ChannelsLab channelsLab;
    private UserData mUserData;

    public void showEPGBar() {
        mEPGBarView.setVisibility(View.VISIBLE);
        // Each time the bar is shown, the row moves back to the child's mChannelIndexInGroup
        // instead of keeping the position last browsed.
        getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(getBKD_ChannelEPGFragment().mChannelIndexInGroup);
        isEPGBarVisible = true;
    }

    public void hideEPGBar() {
        mEPGBarView.setVisibility(View.GONE);
        isEPGBarVisible = false;
    }

    /**
     * Only a KeyEvent is passed to the registered handler, and the handler's return value decides
     * consumption. Without a handler, or for any other input event, the result is false and the
     * event goes on to normal handling.
     */
    private boolean onInterceptInputEvent(InputEvent event) {
        Log.i(TAG, "onInterceptInputEvent called");
        boolean consumeEvent = false;
        int keyCode = KeyEvent.KEYCODE_UNKNOWN;
        if (event instanceof KeyEvent) {
            keyCode = ((KeyEvent) event).getKeyCode();

            if (mInputEventHandler != null) {
                consumeEvent = mInputEventHandler.onKey(getView(), keyCode,
                        (KeyEvent) event);
            }
        }

        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            switch (keyCode) {
                default:
                    break;
            }
        }

        return consumeEvent;
    }

    public final void setOnKeyInterceptListener(View.OnKeyListener handler) {
        mInputEventHandler = handler;
    }

    /**
     * Adapts BaseGridView's key interception to onInterceptInputEvent, so a grid using this
     * listener defers to the handler set through setOnKeyInterceptListener.
     */
    private final BaseGridView.OnKeyInterceptListener mOnKeyInterceptListener = new BaseGridView.OnKeyInterceptListener() {
        @Override
        public boolean onInterceptKeyEvent(KeyEvent event) {
            return onInterceptInputEvent(event);
        }
    };

    BKD_ChannelEPGFragment getBKD_ChannelEPGFragment() {
        if (mBKD_ChannelEPGFragment == null) {
            return null;
        }
        return mBKD_ChannelEPGFragment;
    }

    public BKD_PlayerSupportFragment() {
        mProgressBarManager.setInitialDelay(500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The M3U index defaults to 0 when the argument is absent. The channel index also falls
        // back to 0 through getInt's own default.
        mIndexOfM3U = getArguments().getInt("indexOfM3U", 0);
        mGroupTitle = getArguments().getString("groupTitle");
        mChannelIndexInGroup = getArguments().getInt("channelIndexInGroup");
        mUserData = UserData.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.lb_playback_fragment, container, false);
        mBackgroundView = mRootView.findViewById(R.id.playback_fragment_background);

        // After re-creation, the child fragment manager may already hold the EPG fragment in the
        // dock. A new one is created and committed only when none is found.
        mBKD_ChannelEPGFragment = (BKD_ChannelEPGFragment) getChildFragmentManager()
                .findFragmentById(R.id.playback_controls_dock);
        if (mBKD_ChannelEPGFragment == null) {

            mBKD_ChannelEPGFragment = BKD_ChannelEPGFragment.newInstance(
                    mIndexOfM3U, mGroupTitle, mChannelIndexInGroup);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.playback_controls_dock, mBKD_ChannelEPGFragment).commit();
        }

        mEPGBarView = mRootView.findViewById(R.id.playback_controls_dock);
        // The colour string is "#", then the transparency hex, then the colour hex, which gives
        // the #AARRGGBB form Color.parseColor accepts. For example, "80" and "000000" give
        // "#80000000", a black at about half opacity.
        mEPGBarView.setBackgroundColor(Color.parseColor("#" +
                mUserData.getEPGInfoBarTransparencyHexValue() +
                mUserData.getEPGInfoBarBackgroundColorHexValue()));
        // The bar starts hidden, and isEPGBarVisible is kept in step with it.
        mEPGBarView.setVisibility(View.GONE);
        isEPGBarVisible = false;

        ProgressBarManager progressBarManager = getProgressBarManager();
        if (progressBarManager != null) {
            // The spinner is attached to this fragment's root view, so buffering shows it over the
            // playback layout.
            progressBarManager.setRootView((ViewGroup)mRootView);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mHostCallback != null) {
            mHostCallback.onHostResume();
        }
        // ChannelsLab is fetched before the receiver is registered, because the receiver reads it
        // on every broadcast.
        channelsLab = ChannelsLab.get(getContext());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("update"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHostCallback != null) {
            mHostCallback.onHostStart();
        }
    }

    @Override
    public void onStop() {
        if (mHostCallback != null) {
            mHostCallback.onHostStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (mHostCallback != null) {
            mHostCallback.onHostPause();
        }
        // Pairs with the registration in onResume, so no update is handled while paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mRootView = null;
        mBackgroundView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy called");
        if (mHostCallback != null) {
            mHostCallback.onHostDestroy();
        }
        Log.i(TAG, "unregistering receiver in onDestroy of BKD_ChannelEPGFragment");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        // The indices are read from the hosting activity's fields, so this requires a
        // PlaybackActivity host. An already stored previously watched channel is kept.
        if (mUserData.getPreviouslyWatchedChannel() == null) {
            PreviouslyWatchedChannel previouslyWatchedChannel = new PreviouslyWatchedChannel(((PlaybackActivity)getActivity()).mIndexOfM3U,
                    ((PlaybackActivity)getActivity()).mGroupIndex,
                    ((PlaybackActivity)getActivity()).mChannelIndexInGroup);
            mUserData.setPreviouslyWatchedChannel(previouslyWatchedChannel);
        }
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in BKD_PlayerSupportFragment");
            // The EPG list is refreshed only while the bar is visible and the child fragment
            // exists.
            if (isEPGBarVisible && getBKD_ChannelEPGFragment() != null) {
                getBKD_ChannelEPGFragment().updateMe();
            }
            if (channelsLab.getMarkedShow() != null) {
                MarkedShow markedShow = channelsLab.getMarkedShow();
                // The stored start time is in seconds and is scaled to milliseconds for the
                // comparison. For example, a start of 3600 becomes 3,600,000 ms, and the switch
                // happens on the first broadcast at or after that time.
                if (System.currentTimeMillis() >= (markedShow.getStartDateTime() * 1000L)) {
                    Log.i(TAG, "auto switching...");
                    int _channelIndex = markedShow.getChannelIndex();
                    String _groupTitle = markedShow.getGroupTitle();
                    Channel _ch = channelsLab.getGroupByTitle(markedShow.getM3UIndex(), _groupTitle).
                            getChannels().get(_channelIndex);
                    // The mark is cleared in ChannelsLab, and the auto-switch flag is cleared on
                    // the first entry of the marked channel's next-24-hours list.
                    Programme _prog = _ch.getProgrammeListNext24Hours().get(0);
                    channelsLab.setMarkedShow(null);
                    _prog.setMarkedForAutoSwitch(false);

                    // The channel being left is stored as the previously watched channel before
                    // switching, whether or not one was already stored.
                    PreviouslyWatchedChannel previouslyWatchedChannel =
                            new PreviouslyWatchedChannel(((PlaybackActivity) getActivity()).mIndexOfM3U,
                                    ((PlaybackActivity) getActivity()).mGroupIndex,
                                    ((PlaybackActivity) getActivity()).mChannelIndexInGroup);
                    mUserData.setPreviouslyWatchedChannel(previouslyWatchedChannel);
                    // A new PlaybackActivity is started for the marked channel, in the marked
                    // show's group and M3U, and this one is finished.
                    Intent i = new Intent(getActivity(), PlaybackActivity.class);
                    i.putExtra("streamUrl", _ch.getStreamUrl());
                    i.putExtra("groupTitle", markedShow.getGroupTitle());
                    i.putExtra("indexOfM3U", markedShow.getM3UIndex());
                    // The group index is recomputed from the marked show's title, and the new
                    // activity receives the marked M3U, group and channel.
                    i.putExtra("groupIndex", channelsLab.getGroupIndexByTitle(
                            markedShow.getM3UIndex(), markedShow.getGroupTitle()));
                    i.putExtra("channelIndexInGroup", markedShow.getChannelIndex());
                    startActivity(i);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * May be null; every lifecycle forward checks for null first.
     */
    BKD_PlayerGlueHost.HostCallback mHostCallback;

    public void setHostCallback(BKD_PlayerGlueHost.HostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    protected void onVideoSizeChanged(int width, int height) {
    }

    /**
     * When true, the spinner is requested and appears after the initial delay; when false, it is
     * hidden.
     */
    protected void onBufferingStateChanged(boolean start) {
        ProgressBarManager progressBarManager = getProgressBarManager();
        if (progressBarManager != null) {
            if (start) {
                progressBarManager.show();
            } else {
                progressBarManager.hide();
            }
        }
    }

    protected void onError(int errorCode, CharSequence errorMessage) {
    }

    /**
     * The method is public and overridable, which is why callers check its result for null.
     */
    public ProgressBarManager getProgressBarManager() {
        return mProgressBarManager;
    }
}
