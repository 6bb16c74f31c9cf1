/*
 * Binds a PlayerAdapter to a BKD_PlayerGlueHost and relays calls and events in both directions.
 * The constructor registers one adapter callback, which stays in place for the glue's lifetime.
 * setHost makes the glue the host's key and action listener, hands the host to the adapter, and
 * detaches again through setHost(null) when the host is destroyed. Play requests go straight to
 * the adapter, except that playWhenPrepared can leave a pending start that the prepared-state
 * callback carries out. Buffering, error and video-size events reach the host's PlayerCallback
 * only while a host with such a callback is set.
 */
package com.torlatix.epig_fireos;

import android.content.Context;
import android.view.View;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.OnActionClickedListener;

/**
 * Joins a {@link PlayerAdapter} to a {@link BKD_PlayerGlueHost}: the adapter gets the host (and so
 * the video surface), the adapter's events reach the glue and the host's PlayerCallback, and
 * play, pause, next and previous go to the adapter.
 *
 * @param <T> Wrapper/adapter of a MediaPlayer
 */
public abstract class BKD_PlayerBaseControlGlue<T extends PlayerAdapter>
        implements OnActionClickedListener, View.OnKeyListener {

    private static final String TAG = "BKD_PlayerBaseGlue";

    /**
     * Fixed at construction. All adapter events arrive through the one callback set here, so
     * replacing the adapter's callback elsewhere would cut off every relay below.
     */
    final T mPlayerAdapter;
    private BKD_PlayerGlueHost mHost;
    boolean mIsPlaying;
    boolean mFadeWhenPlaying = true;
    /**
     * Set only by playWhenPrepared and cleared by play and pause, so a pause issued before
     * preparation cancels a pending start.
     */
    boolean mPlayWhenPrepared;

    public BKD_PlayerBaseControlGlue(Context context, T impl) {
        mPlayerAdapter = impl;
        mPlayerAdapter.setCallback(mAdapterCallback);
    }

    public final void setHost(BKD_PlayerGlueHost host) {
        // Setting the same host again does nothing, so listeners and the adapter are never
        // attached twice; null detaches the current host.
        if (mHost == host) {
            return;
        }
        // The old host is released before the field changes, so the adapter leaves it before it is
        // attached to the new one.
        if (mHost != null) {
            onDetachedFromHost();
        }
        mHost = host;
        if (mHost != null) {
            onAttachedToHost(mHost);
        }
    }

    public BKD_PlayerGlueHost getHost() {
        return mHost;
    }

    protected void onAttachedToHost(BKD_PlayerGlueHost host) {
        host.setOnKeyInterceptListener(this);
        host.setOnActionClickedListener(this);
        // A destroyed host removes itself through setHost(null), which runs onDetachedFromHost and
        // stops the adapter's progress updates.
        host.setHostCallback(new PlaybackGlueHost.HostCallback() {
            @Override
            public void onHostDestroy() {
                setHost(null);
            }
        });
        mPlayerAdapter.onAttachedToHost(host);
    }

    protected void onDetachedFromHost() {
        mIsPlaying = false;
        // Stopping progress updates ends onCurrentPositionChanged calls, and so onUpdateProgress
        // calls, once no host is attached.
        mPlayerAdapter.setProgressUpdatingEnabled(false);
        mPlayerAdapter.onDetachedFromHost();
    }

    /**
     * Plays now when the adapter is prepared, otherwise as soon as it is.
     */
    public void playWhenPrepared() {
        // Example: called while the stream is still loading, this sets the flag; a later
        // prepared-state change with isPrepared true calls play, which clears it.
        if (mPlayerAdapter.isPrepared()) {
            play();
        } else {
            mPlayWhenPrepared = true;
        }
    }

    public void play() {
        mPlayWhenPrepared = false;
        mPlayerAdapter.play();
    }

    public void pause() {
        mPlayWhenPrepared = false;
        mPlayerAdapter.pause();
    }

    public void next() {
        mPlayerAdapter.next();
    }

    public void previous() {
        mPlayerAdapter.previous();
    }

    /**
     * Hook for subclasses, empty here; called for every play-state change of the adapter.
     */
    protected void onPlayStateChanged() {
    }

    protected void onUpdateProgress() {
    }

    private final PlayerAdapter.Callback mAdapterCallback = new PlayerAdapter.Callback() {
        @Override
        public void onPlayStateChanged(PlayerAdapter adapter) {
            BKD_PlayerBaseControlGlue.this.onPlayStateChanged();
        }

        @Override
        public void onPreparedStateChanged(PlayerAdapter adapter) {
            // A prepared-state change can also report that the adapter is not prepared, so both
            // checks are needed before starting.
            if (adapter.isPrepared() && mPlayWhenPrepared) {
                play();
            }
        }

        @Override
        public void onCurrentPositionChanged(PlayerAdapter adapter) {
            onUpdateProgress();
        }

        @Override
        public void onBufferingStateChanged(PlayerAdapter adapter, boolean start) {
            // Dropped silently when there is no host or the host has no PlayerCallback.
            if (mHost != null && mHost.getPlayerCallback() != null) {
                mHost.getPlayerCallback().onBufferingStateChanged(start);
            }
        }

        @Override
        public void onError(PlayerAdapter adapter, int errorCode, String errorMessage) {
            if (mHost != null && mHost.getPlayerCallback() != null) {
                mHost.getPlayerCallback().onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onVideoSizeChanged(PlayerAdapter adapter, int width, int height) {
            if (mHost != null && mHost.getPlayerCallback() != null) {
                mHost.getPlayerCallback().onVideoSizeChanged(width, height);
            }
        }
    };
}
