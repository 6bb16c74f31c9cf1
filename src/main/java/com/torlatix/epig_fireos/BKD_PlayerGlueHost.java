package com.torlatix.epig_fireos;

import androidx.leanback.media.PlaybackGlueHost;

/**
 * A {@link PlaybackGlueHost} whose overlay is the EPG bar rather than transport controls.
 */
public abstract class BKD_PlayerGlueHost extends PlaybackGlueHost {

    public abstract void setEPGOverlayAutoHideEnabled(boolean enabled);

    public abstract boolean isEPGOverlayAutoHideEnabled();

    public abstract boolean isEPGOverlayVisible();

    public abstract void hideEPGOverlay(boolean runAnimation);

    public abstract void showEPGOverlay(boolean runAnimation);
}
