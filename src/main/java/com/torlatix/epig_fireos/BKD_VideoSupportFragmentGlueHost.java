/*
 * Extends the fragment glue host with SurfaceHolderGlueHost, so the glue's surface callback
 * reaches the video fragment. Key, host-callback and player-event forwarding are inherited.
 */
package com.torlatix.epig_fireos;

import androidx.leanback.media.SurfaceHolderGlueHost;
import android.view.SurfaceHolder;

/**
 * {@link BKD_PlayerSupportFragmentGlueHost} that also forwards the surface holder callback
 * to a {@link BKD_VideoSupportFragment}.
 */
public class BKD_VideoSupportFragmentGlueHost extends BKD_PlayerSupportFragmentGlueHost implements
        SurfaceHolderGlueHost {
    /**
     * The same fragment passed to the superclass, kept here with its video type for
     * setSurfaceHolderCallback.
     */
    private final BKD_VideoSupportFragment mFragment;

    public BKD_VideoSupportFragmentGlueHost(BKD_VideoSupportFragment fragment) {
        super(fragment);
        mFragment = fragment;
    }

    @Override
    public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        mFragment.setSurfaceHolderCallback(callback);
    }
}
