/*
 * Drives the full EPG dialog that a long press of the centre key opens in PlaybackActivity, on the
 * television-sized landscape screen set by @Config. The test reads the dialog's views by id and
 * the timetable cells by tags of the form "rvPoC_<row>_programme_<index>", checks how cell widths
 * follow from programme times, that an "update" broadcast keeps focus on a cell, and that centre
 * on a programme on air closes the dialog and switches playback. It ends by choosing a group in
 * the second playlist and checking the activity follows it.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GroupAndChannelSelectionDialogFragmentTest {

    /**
     * Returns the current text of the dialog's TextView with the given id, used both to poll and
     * to compare the detail panel.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Long press centre opens the full EPG. */
    private static GroupAndChannelSelectionDialogFragment open(PlaybackActivity activity) throws Exception {
        // The dialog appears asynchronously after the long press, so the helper polls the fragment
        // manager for its tag before returning it.
        activity.onKeyLongPress(KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("groupandchannelselectiondialogfragment") != null);
        return (GroupAndChannelSelectionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("groupandchannelselectiondialogfragment");
    }

    /** The full EPG shows groups, channels, the timetable; centre on air plays that channel. */
    @Test
    public void fullEpgShowsTimetableAndPlaysChosenChannel() throws Exception {
        // Playback is started through PlaybackTest.playing(1, 0); the channel the dialog focuses
        // first is channel 0 of group 1 in playlist 0.
        PlaybackActivity activity = PlaybackTest.playing(1, 0);
        GroupAndChannelSelectionDialogFragment fragment = open(activity);
        Dialog dialog = fragment.getDialog();
        Channel newsOne = ChannelsLab.get(activity).getGroupByIndex(0, 1).getChannels().get(0);
        String onAir = newsOne.getProgrammeListNext72Hours().get(0).getTitle().get(0);
        // The panel fills in after the dialog loads, so the test waits until it shows the title of
        // News One's first programme, the one on air.
        TestSupport.waitFor(() -> text(dialog, R.id.focused_programme_title_epg).equals(onAir));

        VerticalGridView groups = dialog.findViewById(R.id.vgv_groups);
        // Seven groups are listed across both playlists, group 1 is selected, and it holds two
        // channels.
        assertEquals(7, groups.getAdapter().getItemCount());
        assertEquals(1, groups.getSelectedPosition());
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.rv_channels_in_group)).getAdapter().getItemCount());
        RecyclerView times = dialog.findViewById(R.id.rv_times);
        // Time and date rows both hold 76 items; the first time block shows the current hour,
        // zero-padded, as "HH:00".
        assertEquals(76, times.getAdapter().getItemCount());
        assertEquals(String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
                ((TextView) times.getChildAt(0).findViewById(R.id.tv_time_block)).getText().toString());
        assertEquals(76, ((RecyclerView) dialog.findViewById(R.id.rv_dates)).getAdapter().getItemCount());
        assertEquals("News One - ", text(dialog, R.id.focused_channel_name_epg));
        assertTrue(text(dialog, R.id.time_left_epg).matches("Time left: \\d\\d:\\d\\d"));

        View decor = dialog.getWindow().getDecorView();
        // The timetable starts at the top of the current hour, so the on-air cell is measured from
        // there rather than from the programme's own start.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // Stop time is in seconds, hence the factor 1000 before subtracting the hour in
        // milliseconds; dividing by 60000 gives whole minutes.
        long minutesLeftFromHour = (newsOne.getProgrammeListNext72Hours().get(0).getStop_utc() * 1000L
                - hour.getTimeInMillis()) / 60000L;
        // Cells are 5 pixels per minute: a programme stopping at 14:40 with the hour starting at
        // 14:00 leaves 40 minutes, a width of 200.
        assertEquals(minutesLeftFromHour * 5, decor.findViewWithTag("rvPoC_0_programme_0").getLayoutParams().width);

        ((RecyclerView) decor.findViewWithTag("rvPoC_0")).scrollToPosition(1);
        // Scrolling only asks the RecyclerView to bind the next cell, so the test waits for its
        // tag to appear.
        TestSupport.waitFor(() -> decor.findViewWithTag("rvPoC_0_programme_1") != null);
        View later = decor.findViewWithTag("rvPoC_0_programme_1");
        Programme next = newsOne.getProgrammeListNext72Hours().get(1);
        // A later cell is sized by its full length: a 45-minute programme is 2700 seconds, 2700 /
        // 60 = 45, times 5 gives 225 pixels.
        assertEquals((next.getStop_utc() - next.getStart_utc()) / 60 * 5, later.getLayoutParams().width);
        later.requestFocus();
        // Focusing a cell updates the detail panel; a programme not yet on air shows "Starts in"
        // instead of the time left.
        assertEquals(next.getTitle().get(0), text(dialog, R.id.focused_programme_title_epg));
        assertTrue(text(dialog, R.id.time_left_epg).startsWith("Starts in "));
        // A refresh keeps the focus on that programme, though the row no longer starts at 0.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update"));
        // Idling the main looper for 200 ms lets the broadcast be delivered and the rows rebuilt
        // before focus is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("rvPoC_0_programme_1", decor.findFocus().getTag());

        ((RecyclerView) decor.findViewWithTag("rvPoC_1")).scrollToPosition(0);
        // Row 1 is the group's second channel; its first cell is the programme on air.
        TestSupport.waitFor(() -> decor.findViewWithTag("rvPoC_1_programme_0") != null);
        View newsTwoOnAir = decor.findViewWithTag("rvPoC_1_programme_0");
        newsTwoOnAir.requestFocus();
        // Centre on the focused cell asks for a channel change; the test then waits for the
        // dialog's tag to leave the fragment manager.
        newsTwoOnAir.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("groupandchannelselectiondialogfragment") == null);
        // Channel index 1 becomes current both in the activity and in the channel row of the
        // playback fragment, playback resumes, and the dismissed fragment has no dialog.
        assertEquals(1, activity.mChannelIndexInGroup);
        assertEquals(1, activity.frag.getBKD_ChannelEPGFragment().mHGV.getSelectedPosition());
        TestSupport.waitFor(() -> activity.frag.playerAdapter.isPlaying());
        assertNull(fragment.getDialog());

        // The same group and channel positions in the other playlist are another channel.
        GroupAndChannelSelectionDialogFragment other = open(activity);
        ((VerticalGridView) other.getDialog().findViewById(R.id.vgv_groups)).setSelectedPosition(5);
        // Selecting group position 5 loads its channels; the wait ends once the first channel row
        // reads Radio One.
        RecyclerView channels = other.getDialog().findViewById(R.id.rv_channels_in_group);
        TestSupport.waitFor(() -> channels.getChildCount() > 0 && "Radio One".equals(
                ((TextView) channels.getChildAt(0).findViewById(R.id.channel_title)).getText().toString()));
        // The request carries only a channel index; playlist 1 and the Radio group come from the
        // group selected in the dialog.
        other.onReceivedChannelChangeRequest(1);
        assertEquals(1, activity.mIndexOfM3U);
        assertEquals("Radio", activity.mGroupTitle);
    }
}
