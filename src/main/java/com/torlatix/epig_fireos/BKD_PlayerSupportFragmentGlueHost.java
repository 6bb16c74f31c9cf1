/*
 * Adapts the player glue's host calls to a BKD_PlayerSupportFragment held for the host's lifetime.
 * The key intercept listener and the host callback go straight to the fragment. Buffering, error
 * and video-size events reach the fragment through one player callback. The overlay hooks (show,
 * hide, auto-hide, fade) and the action-click listener have no effect here. Visibility is always
 * reported as true and auto-hide as false, so glue code that checks these sees a permanently
 * shown, never auto-hiding overlay.
 */
package com.torlatix.epig_fireos;

import androidx.leanback.widget.OnActionClickedListener;
import android.view.View;

/**
 * {@link BKD_PlayerGlueHost} that forwards key interception, host callbacks and player
 * events to a {@link BKD_PlayerSupportFragment}.
 */
public class BKD_PlayerSupportFragmentGlueHost extends BKD_PlayerGlueHost {
    private final BKD_PlayerSupportFragment mFragment;

    public BKD_PlayerSupportFragmentGlueHost(BKD_PlayerSupportFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setEPGOverlayAutoHideEnabled(boolean enabled) {
    }

    @Override
    public boolean isEPGOverlayAutoHideEnabled() {
        return false;
    }

    @Override
    public boolean isEPGOverlayVisible() {
        // Constant answer; no show or hide call here changes it.
        return true;
    }

    @Override
    public void hideEPGOverlay(boolean runAnimation) {
    }

    @Override
    public void showEPGOverlay(boolean runAnimation) {
    }

    @Override
    public void setOnKeyInterceptListener(View.OnKeyListener onKeyListener) {
        mFragment.setOnKeyInterceptListener(onKeyListener);
    }

    @Override
    public void setOnActionClickedListener(OnActionClickedListener listener) {
    }

    @Override
    public void setHostCallback(HostCallback callback) {
        mFragment.setHostCallback(callback);
    }

    @Override
    public void fadeOut() {
    }

    /**
     * Created once per host, so getPlayerCallback hands the same instance to every caller, and
     * each event maps one-to-one onto the fragment method of the same name.
     */
    final PlayerCallback mPlayerCallback = new PlayerCallback() {
        @Override
        public void onBufferingStateChanged(boolean start) {
            mFragment.onBufferingStateChanged(start);
        }

        @Override
        public void onError(int errorCode, CharSequence errorMessage) {
            mFragment.onError(errorCode, errorMessage);
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            mFragment.onVideoSizeChanged(videoWidth, videoHeight);
        }
    };

    @Override
    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }
}
