package com.torlatix.epig_fireos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.media.PlaybackBaseControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.PlaybackControlsRow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Transport control glue class for the player.
 *
 * @param <T> Wrapper/adapter of a MediaPlayer
 */
public class BKD_PlayerTransportControlGlue<T extends BKD_ExoPlayerAdapter> extends BKD_PlayerBaseControlGlue<T> {
    static final String TAG = "BKD_PlayerTransportGlue";
    static final boolean DEBUG = false;

    static final int UPDATE_PLAYBACK_STATE_DELAY_MS = 2000;
    static final int MSG_UPDATE_PLAYBACK_STATE = 100;

    /**
     * This object is both the message token and its payload. Handler.removeMessages and
     * hasMessages match obj by identity, so every post for this glue must use this reference. It
     * also keeps the static handler from holding the glue alive.
     */
    final WeakReference<BKD_PlayerBaseControlGlue> mGlueWeakReference;

    /**
     * Shared by all glue instances. Pending updates are told apart only by each glue's weak
     * reference.
     */
    static final Handler sHandler = new UpdatePlaybackStateHandler();

    /**
     * Constructor for the glue.
     *
     * @param context
     * @param impl    Implementation to underlying media player.
     */
    public BKD_PlayerTransportControlGlue(Context context, T impl) {
        super(context, impl);
        mGlueWeakReference = new WeakReference<>(this);
    }

    @Override
    protected void onAttachedToHost(BKD_PlayerGlueHost host) {
        super.onAttachedToHost(host);
    }

    @Override
    protected void onDetachedFromHost() {
        super.onDetachedFromHost();
    }

    @Override
    protected void onUpdateProgress() {
        super.onUpdateProgress();
    }

    @Override
    public void onActionClicked(Action action) {
        dispatchAction(action, null);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i(TAG, "onKey called");

        // Every key, including the D-pad, returns false and goes on to default handling. DPAD_UP
        // falls through and logs both lines.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.i(TAG, "DPAD_UP");
                // falls through
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.i(TAG, "DPAD_DOWN");
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Not consumed here, so the fragment can handle them.
                return false;
        }
        return false;
    }

    void onUpdatePlaybackStatusAfterUserAction() {
        // After user action, player's status may change, so update play
        // button status (to Playing or Paused) when PlayerAdapter has
        // changed its status. However PlayerAdapter is executing asynchronously,
        // so we need to wait for a little while before updating the status.
        updatePlaybackState(mIsPlaying);
        // Removing before sending leaves at most one pending update per glue, due 2000 ms after
        // the latest user action.
        sHandler.removeMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference);
        sHandler.sendMessageDelayed(
                sHandler.obtainMessage(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference),
                UPDATE_PLAYBACK_STATE_DELAY_MS);
    }

    /**
     * Dispatches actions when playback controls are pressed.
     *
     * @param action   Action that was pressed.
     * @param keyEvent KeyEvent that triggered the action, null if not initiated by a KeyEvent.
     */
    boolean dispatchAction(Action action, KeyEvent keyEvent) {
        boolean handled = false;
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            // A null keyEvent means an on-screen click, which may both play and pause. MEDIA_PLAY
            // only plays and MEDIA_PAUSE only pauses, so MEDIA_PLAY while already playing changes
            // nothing but still schedules the refresh.
            boolean canPlay = keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY;
            boolean canPause = keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE;
            if (canPause && mIsPlaying) {
                // Pause when playing
                mIsPlaying = false;
                pause();
            } else if (canPlay && !mIsPlaying) {
                // Remember playing state and start playback
                mIsPlaying = true;
                play();
            }
            onUpdatePlaybackStatusAfterUserAction();
            handled = true;
        } else if (action instanceof PlaybackControlsRow.SkipNextAction) {
            next();
            handled = true;
        } else if (action instanceof PlaybackControlsRow.SkipPreviousAction) {
            previous();
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPlayStateChanged() {
        // A pending message means a user action is still settling. If the adapter has not yet
        // reached the state the user asked for, wait another 2000 ms rather than flipping the
        // button back. Once it matches, sync now.
        if (sHandler.hasMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference)) {
            sHandler.removeMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference);
            if (mPlayerAdapter.isPlaying() != mIsPlaying) {
                sHandler.sendMessageDelayed(
                        sHandler.obtainMessage(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference),
                        UPDATE_PLAYBACK_STATE_DELAY_MS);
            } else {
                onUpdatePlaybackState();
            }
        } else {
            onUpdatePlaybackState();
        }
        super.onPlayStateChanged();
    }

    void onUpdatePlaybackState() {
        // The adapter's actual state overwrites the state the user requested.
        mIsPlaying = mPlayerAdapter.isPlaying();
        updatePlaybackState(mIsPlaying);
    }

    private void updatePlaybackState(boolean isPlaying) {
        if (!isPlaying) {
            // When paused, progress is refreshed once. When playing, the adapter keeps updating
            // it.
            onUpdateProgress();
        } else {
            mPlayerAdapter.setProgressUpdatingEnabled(true);
        }
        // Auto-hide is changed only when fading is enabled and a host is attached.
        if (mFadeWhenPlaying && getHost() != null) {
            getHost().setEPGOverlayAutoHideEnabled(isPlaying);
        }
    }

    /**
     * Handler for updating play/pause bits on UI
     */
    static class UpdatePlaybackStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PLAYBACK_STATE) {
                BKD_PlayerTransportControlGlue glue = (BKD_PlayerTransportControlGlue) ((WeakReference) msg.obj).get();
                // The glue may already have been collected. In that case the update is dropped.
                if (glue != null) {
                    glue.onUpdatePlaybackState();
                }
            }
        }
    }
}
