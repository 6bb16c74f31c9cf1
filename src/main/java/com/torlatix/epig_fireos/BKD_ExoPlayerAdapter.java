package com.torlatix.epig_fireos;

import android.content.Context;

import androidx.leanback.media.MediaPlayerAdapter;

/**
 * The player adapter of the playback screen: leanback's MediaPlayerAdapter, which plays a stream
 * URI on the platform MediaPlayer.
 */
public class BKD_ExoPlayerAdapter extends MediaPlayerAdapter {

    public BKD_ExoPlayerAdapter(Context context) {
        super(context);
    }
}
