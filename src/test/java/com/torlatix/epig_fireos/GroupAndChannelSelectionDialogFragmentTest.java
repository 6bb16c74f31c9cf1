package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GroupAndChannelSelectionDialogFragmentTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Job 10: the full EPG shows groups, channels, the timetable; centre on air plays that channel. */
    @Test
    public void fullEpgShowsTimetableAndPlaysChosenChannel() throws Exception {
        PlaybackActivity activity = PlaybackTest.playing(1, 0);
        activity.onKeyLongPress(KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("groupandchannelselectiondialogfragment") != null);
        GroupAndChannelSelectionDialogFragment fragment = (GroupAndChannelSelectionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("groupandchannelselectiondialogfragment");
        Dialog dialog = fragment.getDialog();
        Channel newsOne = ChannelsLab.get(activity).getGroupByIndex(0, 1).getChannels().get(0);
        String onAir = newsOne.getProgrammeListNext72Hours().get(0).getTitle().get(0);
        TestSupport.waitFor(() -> text(dialog, R.id.focused_programme_title_epg).equals(onAir));

        VerticalGridView groups = dialog.findViewById(R.id.vgv_groups);
        assertEquals(7, groups.getAdapter().getItemCount());
        assertEquals(1, groups.getSelectedPosition());
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.rv_channels_in_group)).getAdapter().getItemCount());
        RecyclerView times = dialog.findViewById(R.id.rv_times);
        assertEquals(76, times.getAdapter().getItemCount());
        assertEquals(String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
                ((TextView) times.getChildAt(0).findViewById(R.id.tv_time_block)).getText().toString());
        assertEquals(76, ((RecyclerView) dialog.findViewById(R.id.rv_dates)).getAdapter().getItemCount());
        assertEquals("News One - ", text(dialog, R.id.focused_channel_name_epg));
        assertTrue(text(dialog, R.id.time_left_epg).matches("Time left: \\d\\d:\\d\\d"));

        View decor = dialog.getWindow().getDecorView();
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long minutesLeftFromHour = (newsOne.getProgrammeListNext72Hours().get(0).getStop_utc() * 1000L
                - hour.getTimeInMillis()) / 60000L;
        assertEquals(minutesLeftFromHour * 5, decor.findViewWithTag("rvPoC_0_programme_0").getLayoutParams().width);

        ((RecyclerView) decor.findViewWithTag("rvPoC_0")).scrollToPosition(1);
        TestSupport.waitFor(() -> decor.findViewWithTag("rvPoC_0_programme_1") != null);
        View later = decor.findViewWithTag("rvPoC_0_programme_1");
        Programme next = newsOne.getProgrammeListNext72Hours().get(1);
        assertEquals((next.getStop_utc() - next.getStart_utc()) / 60 * 5, later.getLayoutParams().width);
        later.requestFocus();
        assertEquals(next.getTitle().get(0), text(dialog, R.id.focused_programme_title_epg));
        assertTrue(text(dialog, R.id.time_left_epg).startsWith("Starts in "));

        ((RecyclerView) decor.findViewWithTag("rvPoC_1")).scrollToPosition(0);
        TestSupport.waitFor(() -> decor.findViewWithTag("rvPoC_1_programme_0") != null);
        View newsTwoOnAir = decor.findViewWithTag("rvPoC_1_programme_0");
        newsTwoOnAir.requestFocus();
        newsTwoOnAir.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("groupandchannelselectiondialogfragment") == null);
        assertEquals(1, activity.mChannelIndexInGroup);
        assertEquals(1, activity.frag.getBKD_ChannelEPGFragment().mHGV.getSelectedPosition());
        TestSupport.waitFor(() -> activity.frag.playerAdapter.isPlaying());
        assertNull(fragment.getDialog());
    }
}
