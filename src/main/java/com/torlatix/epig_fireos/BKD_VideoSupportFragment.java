/*
 * Puts a full-size SurfaceView at the bottom of the player fragment's root view and forwards its
 * SurfaceHolder events to whichever callback the player installs. mSurfaceCreated records whether
 * the surface currently exists, so a callback installed late is still told of the surface. Both
 * the surface and the flag are cleared when the view is destroyed.
 */
package com.torlatix.epig_fireos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link BKD_PlayerSupportFragment} with a SurfaceView behind its views for the video. The
 * surface's holder callback is forwarded to the one the player sets.
 */
public class BKD_VideoSupportFragment extends BKD_PlayerSupportFragment {

    SurfaceView mVideoSurface;
    SurfaceHolder.Callback mMediaPlaybackCallback;
    boolean mSurfaceCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mVideoSurface = new SurfaceView(getContext());
        // Index 0 puts the surface under every other child, so the fragment's overlays draw above
        // the video.
        root.addView(mVideoSurface, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Recorded even when no player callback is set yet, so setSurfaceHolderCallback
                // can replay the event later.
                mSurfaceCreated = true;
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceCreated = false;
                if (mMediaPlaybackCallback != null) {
                    mMediaPlaybackCallback.surfaceDestroyed(holder);
                }
            }
        });
        return root;
    }

    /**
     * A callback set after the surface exists is told of it at once.
     */
    public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        mMediaPlaybackCallback = callback;
        // Without this replay, a player that registers after the surface exists would wait for a
        // surfaceCreated that has already happened.
        if (callback != null && mSurfaceCreated) {
            callback.surfaceCreated(mVideoSurface.getHolder());
        }
    }

    @Override
    public void onDestroyView() {
        mVideoSurface = null;
        // Cleared along with the surface, so setSurfaceHolderCallback does not read the holder of
        // a null surface after the view is gone.
        mSurfaceCreated = false;
        super.onDestroyView();
    }
}
