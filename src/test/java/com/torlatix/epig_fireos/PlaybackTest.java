/*
 * Robolectric tests that drive the playback screen from a card click to the player and its EPG
 * bar. `play` opens browse with a user code, clicks a card in a group's grid, and builds
 * `PlaybackActivity` from the intent that click recorded. It keeps that controller in `sPlayback`
 * so a test can pause, resume or recreate the screen. `createSurface` then fires the video
 * surface's created callbacks, which the device would otherwise do. `TestSupport.waitFor` drives
 * the main looper until the player, the bar's grids or the marked show in `ChannelsLab` reach the
 * state a test asserts.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** The playback screen last opened, so a test can move it on as the system would. */
    static ActivityController<PlaybackActivity> sPlayback;

    /** Clicks card `position` of header row `row` and opens the playback screen it asks for. */
    static PlaybackActivity play(int row, int position) throws Exception {
        // Browse has to be up first, because the group grid and the card's click intent both come
        // from it.
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        EPiGGridFragment grid = EPiGGridFragmentTest.openGroup(browse, row);
        // The wait lets the looper apply the selection, so the card clicked next is the one at
        // `position`.
        EPiGGridFragmentTest.gridView(grid).setSelectedPosition(position);
        TestSupport.waitFor(() -> EPiGGridFragmentTest.gridView(grid).getSelectedPosition() == position);
        EPiGGridFragmentTest.card(grid, position).performClick();
        // Under Robolectric, `startActivity` only records the intent, so the intent is taken from
        // the shadow and launched by hand below.
        Intent intent = shadowOf(browse.getActivity()).getNextStartedActivity();
        // Browse is paused and stopped before playback is set up, in the order the system uses
        // when one activity covers another.
        MainFragmentTest.sBrowse.pause().stop();
        // `setup()` runs create, start, post-create, resume and visible, so the returned activity
        // is already resumed.
        sPlayback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        return sPlayback.get();
    }

    /** The device's part: the video surface is created. */
    static void createSurface(PlaybackActivity activity) {
        // Robolectric's `SurfaceView` never makes a surface by itself, but its fake holder keeps
        // the registered callbacks, and calling `surfaceCreated` on each lets the code waiting for
        // the surface go on.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.frag.mVideoSurface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * True when any direct child of the fragment's root view is a visible `ProgressBar`; nested
     * views are not searched.
     */
    private static boolean spinnerShown(PlaybackActivity activity) {
        ViewGroup root = (ViewGroup) activity.frag.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ProgressBar && root.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** A card click plays its stream; the spinner shows while it buffers. */
    @Test
    public void cardClickPlaysStream() throws Exception {
        PlaybackActivity activity = play(1, 1);

        // The clicked card's grid position becomes the channel index within its group.
        assertEquals(1, activity.mChannelIndexInGroup);
        createSurface(activity);
        // The spinner must show while the stream is prepared, which TestSupport's media info makes
        // take 1 s, and must be gone once the player reports playing.
        TestSupport.waitFor(() -> spinnerShown(activity));
        TestSupport.waitFor(() -> activity.frag.playerAdapter.isPlaying());
        assertEquals(false, spinnerShown(activity));
        // The player must have been given exactly the URL that the intent carried, compared as
        // Robolectric `DataSource` values.
        String url = activity.getIntent().getStringExtra("streamUrl");
        assertTrue(url.endsWith("/stream/news-two.mp4"));
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url)),
                shadowOf(activity.frag.playerAdapter.getMediaPlayer()).getDataSource());
    }

    /**
     * This calls `onKeyUp` directly with no key-down first, so only the activity's key-up handling
     * is tested.
     */
    private static void key(PlaybackActivity activity, int keyCode) {
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Like `play`, but it also creates the surface and waits for playback, so each caller starts
     * from a running stream.
     */
    static PlaybackActivity playing(int row, int position) throws Exception {
        PlaybackActivity activity = play(row, position);
        createSurface(activity);
        TestSupport.waitFor(() -> activity.frag.playerAdapter.isPlaying());
        return activity;
    }

    /**
     * Returns the item view of the bar's row at adapter position `channel`; this throws if that
     * row has not been laid out yet, which is why callers wait first.
     */
    private static View epgRow(PlaybackActivity activity, int channel) {
        return activity.frag.getBKD_ChannelEPGFragment().mHGV.findViewHolderForAdapterPosition(channel).itemView;
    }

    /** Centre shows the EPG bar, back hides it; up, down and left change the channel. */
    @Test
    public void keysShowEpgBarAndSwitchChannels() throws Exception {
        PlaybackActivity activity = playing(1, 0);
        View dock = activity.frag.getView().findViewById(R.id.playback_controls_dock);

        // Left from index 0, before any switch, leaves the index at 0.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, activity.mChannelIndexInGroup);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, dock.getVisibility());
        // This is ARGB with alpha 0x80 over black, so the dock is half-transparent.
        assertEquals(0x80000000, ((ColorDrawable) dock.getBackground()).getColor());
        // The bar's rows are built through the looper, so they exist only after it has run.
        TestSupport.waitFor(() -> activity.frag.getBKD_ChannelEPGFragment().mHGV.getChildCount() > 0);
        assertEquals("News One",
                ((TextView) epgRow(activity, 0).findViewById(R.id.currently_playing_channel_name)).getText().toString());
        // The clock cell must read HH:MM, with two digits each.
        assertTrue(((TextView) epgRow(activity, 0).findViewById(R.id.current_date_and_time)).getText().toString()
                .matches("\\d\\d:\\d\\d"));
        // While the bar is shown, up leaves the playing channel at 0.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, activity.mChannelIndexInGroup);
        // Back first closes the bar, not the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, dock.getVisibility());

        // With the bar hidden, up moves from 0 to 1. A second up stays at 1, the last of the
        // group's two channels, rather than wrapping.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, activity.mChannelIndexInGroup);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, activity.mChannelIndexInGroup);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, activity.mChannelIndexInGroup);
        // The same left key that gave 0 at the start now gives 1 after the switches 0→1→0, so its
        // result depends on the channel played before.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, activity.mChannelIndexInGroup);
        TestSupport.waitFor(() -> activity.frag.playerAdapter.isPlaying());
        // The player must now be playing the URL that `ChannelsLab` holds for channel 1 of
        // `getGroupByIndex(0, 1)`.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(
                ChannelsLab.get(activity).getGroupByIndex(0, 1).getChannels().get(1).getStreamUrl())),
                shadowOf(activity.frag.playerAdapter.getMediaPlayer()).getDataSource());

        // `recreate()` destroys and rebuilds the activity; the new bar must come back with the
        // group's title and both of its channels.
        sPlayback.recreate();
        BKD_ChannelEPGFragment bar = sPlayback.get().frag.getBKD_ChannelEPGFragment();
        assertEquals("News", bar.mGroupTitle);
        assertEquals(2, bar.mHGV.getAdapter().getItemCount());

        // With the bar hidden, back finishes the screen itself.
        sPlayback.get().onBackPressed();
        assertTrue(sPlayback.get().isFinishing());
    }

    /** In the EPG bar, the programme on air switches channel, a later one is marked and unmarked. */
    @Test
    public void epgBarSwitchesChannelAndMarksProgramme() throws Exception {
        PlaybackActivity activity = playing(1, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        BKD_ChannelEPGFragment bar = activity.frag.getBKD_ChannelEPGFragment();
        bar.mHGV.setSelectedPosition(1);
        // The wait needs both the bar's current position moved to 1 and that row's holder bound,
        // so that the row's programme list can be read.
        TestSupport.waitFor(() -> bar.mCurrentPos == 1 && bar.mHGV.findViewHolderForAdapterPosition(1) != null);
        VerticalGridView programmes = epgRow(activity, 1).findViewById(R.id.vgv_epg_24_hours);
        // More than one programme cell must be bound, so that the later programme at index 1 can
        // be clicked.
        TestSupport.waitFor(() -> programmes.getChildCount() > 1);

        programmes.setSelectedPosition(1);
        TestSupport.waitFor(() -> programmes.getSelectedPosition() == 1);
        // Clicking a programme that has not started marks it. The marked show records channel 1,
        // programme 1 and the programme's `start_utc` in seconds, and the `Programme` is flagged
        // too.
        programmes.findViewHolderForAdapterPosition(1).itemView.performClick();
        MarkedShow marked = ChannelsLab.get(activity).getMarkedShow();
        Programme later = ChannelsLab.get(activity).getGroupByIndex(0, 1).getChannels().get(1)
                .getProgrammeListNext24Hours().get(1);
        assertEquals(1, marked.getChannelIndex());
        assertEquals(1, marked.getProgrammeIndex());
        assertEquals(later.getStart_utc().intValue(), marked.getStartDateTime());
        assertTrue(later.isMarkedForAutoSwitch());
        // The blue clock icon appears only after the cell is rebound, hence the wait.
        TestSupport.waitFor(() -> programmes.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.blue_clock_icon).getVisibility() == View.VISIBLE);

        // A second click on the same programme clears the mark, both in `ChannelsLab` and on the
        // `Programme`.
        programmes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(null, ChannelsLab.get(activity).getMarkedShow());
        assertEquals(false, later.isMarkedForAutoSwitch());

        programmes.setSelectedPosition(0);
        TestSupport.waitFor(() -> programmes.getSelectedPosition() == 0);
        // Clicking the programme at index 0 switches playback to this row's channel, which is 1.
        programmes.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, activity.mChannelIndexInGroup);
    }

    /**
     * Once a marked show has started, the "update" broadcast switches playback to it, once,
     * in its own group and playlist; a paused screen doesn't switch until it resumes.
     */
    @Test
    public void markedShowSwitchesPlaybackOnce() throws Exception {
        PlaybackActivity activity = playing(1, 0);
        ChannelsLab lab = ChannelsLab.get(activity);
        // The start is one second before now, so the show counts as started on the next update.
        // Here the title "Radio" resolves to group index 1, as the grid test's "Music" resolves to
        // 2.
        lab.setMarkedShow(new MarkedShow(1, "Radio", 0, 0, (int) (System.currentTimeMillis() / 1000L) - 1));

        sPlayback.pause();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update"));
        // Draining the looper delivers the broadcast, yet the paused screen must not finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, activity.isFinishing());
        sPlayback.resume();
        // After resume, the update is sent again because the one delivered while paused did not
        // switch; this time the screen finishes and starts its replacement.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update"));
        TestSupport.waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getStringExtra("streamUrl").endsWith("/stream/radio-one.mp3"));
        assertEquals("Radio", next.getStringExtra("groupTitle"));
        assertEquals(1, next.getIntExtra("indexOfM3U", -1));
        assertEquals(1, next.getIntExtra("groupIndex", -1));
        assertEquals(0, next.getIntExtra("channelIndexInGroup", -1));
        // The switch clears the mark and records the new channel as the previously watched one.
        assertEquals(null, lab.getMarkedShow());
        assertEquals(new PreviouslyWatchedChannel(0, 1, 0).getChannelIndexInGroup(),
                UserData.getInstance(activity).getPreviouslyWatchedChannel().getChannelIndexInGroup());
        // With the mark cleared, a further update starts nothing, so the switch happens once.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** From the browse grid, a started marked show starts playback in its own group and playlist. */
    @Test
    public void markedShowStartsPlaybackFromGrid() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        EPiGGridFragmentTest.openGroup(browse, 1);
        ChannelsLab lab = ChannelsLab.get(browse.getActivity());
        // Browse is left on group 1's grid, yet the intent must carry the marked show's own group:
        // title "Music" at group index 2.
        lab.setMarkedShow(new MarkedShow(1, "Music", 0, 0, (int) (System.currentTimeMillis() / 1000L) - 1));

        LocalBroadcastManager.getInstance(browse.getActivity()).sendBroadcast(new Intent("update"));
        // Draining the looper delivers the broadcast to browse, which then records the start of
        // playback.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(browse.getActivity()).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("streamUrl").endsWith("/stream/music-one.mp3"));
        assertEquals("Music", next.getStringExtra("groupTitle"));
        assertEquals(1, next.getIntExtra("indexOfM3U", -1));
        assertEquals(2, next.getIntExtra("groupIndex", -1));
        assertEquals(null, lab.getMarkedShow());
    }

    /** The glue's play/pause handling: on-screen clicks toggle, media keys only do their own part. */
    @Test
    public void glueDispatchesTransportActions() throws Exception {
        PlaybackActivity activity = playing(1, 0);
        BKD_PlayerTransportControlGlue<BKD_ExoPlayerAdapter> glue = activity.frag.mTransportControlGlue;
        PlaybackControlsRow.PlayPauseAction playPause = new PlaybackControlsRow.PlayPauseAction(activity);
        // The glue's own flag is set to playing before any action, whatever the player itself is
        // doing.
        glue.mIsPlaying = true;

        // A play key while already playing keeps the player playing.
        assertTrue(glue.dispatchAction(playPause, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(activity.frag.playerAdapter.isPlaying());
        // A null event stands for an on-screen click, which toggles playback: playing becomes
        // paused.
        assertTrue(glue.dispatchAction(playPause, null));
        assertEquals(false, activity.frag.playerAdapter.isPlaying());
        // A pause key while paused stays paused, and a play key then resumes; a media key only
        // ever does its own part.
        assertTrue(glue.dispatchAction(playPause, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertEquals(false, activity.frag.playerAdapter.isPlaying());
        assertTrue(glue.dispatchAction(playPause, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(activity.frag.playerAdapter.isPlaying());
        // Skip-next is handled and returns true, while closed captioning is not handled by the
        // glue and returns false.
        assertTrue(glue.dispatchAction(new PlaybackControlsRow.SkipNextAction(activity), null));
        assertEquals(false, glue.dispatchAction(new PlaybackControlsRow.ClosedCaptioningAction(activity), null));
    }
}
