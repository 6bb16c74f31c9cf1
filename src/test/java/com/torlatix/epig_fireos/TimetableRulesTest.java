/*
 * Robolectric unit tests of the full EPG timetable's parts, without any activity.
 * `ProgrammeAdapter` is built on hand-made `Programme` lists over a 76-hour window. The tests
 * check the padding its constructor adds, its first cell's width and left margin at 5 dip a
 * minute, and each cell's focus and title visibility. `TimesAdapter`'s start hour and the time and
 * date blocks from `Utilities`, with their midnight roll-over, are checked as well.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the full EPG's timetable rests on. */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest {

    private static final long HOUR_MS = 3_600_000L;
    /**
     * Integer division rounds a fixed instant down to a whole hour, so every offset from
     * `START_MS` is a whole number of minutes.
     */
    private static final long START_MS = 1_700_000_000_000L / HOUR_MS * HOUR_MS;

    /**
     * Start and stop are stored as whole seconds in an int, and each title is made unique by its
     * start.
     */
    private static Programme programme(long startMs, long stopMs) {
        Programme p = new Programme();
        p.setTitle(Arrays.asList("P" + startMs));
        p.setStart_utc((int) (startMs / 1000L));
        p.setStop_utc((int) (stopMs / 1000L));
        return p;
    }

    /**
     * Binds position 0 in a window of `START_MS` to 76 hours later and returns the layout params
     * that carry the cell's width and left margin.
     */
    private static RelativeLayout.LayoutParams bindFirstCell(List<Programme> programmes) {
        ProgrammeAdapter adapter = new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(),
                programmes, START_MS, START_MS + 76 * HOUR_MS, null);
        ProgrammeAdapter.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        return (RelativeLayout.LayoutParams) holder.itemView.getLayoutParams();
    }

    @Test
    public void programmeRowIsPaddedToTheTimetableEnd() {
        // The row ends at +3 h, short of the +76 h end, so the constructor appends one padding
        // programme from +3 h to +76 h to the list passed in.
        List<Programme> programmes = new ArrayList<>(Arrays.asList(
                programme(START_MS, START_MS + HOUR_MS), programme(START_MS + HOUR_MS, START_MS + 3 * HOUR_MS)));
        new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(), programmes,
                START_MS, START_MS + 76 * HOUR_MS, null);

        assertEquals(3, programmes.size());
        assertEquals((int) ((START_MS + 3 * HOUR_MS) / 1000L), programmes.get(2).getStart_utc().intValue());
        assertEquals((int) ((START_MS + 76 * HOUR_MS) / 1000L), programmes.get(2).getStop_utc().intValue());

        // A one-programme list stays at one element, even though it ends 75 h before the window
        // does.
        List<Programme> single = new ArrayList<>(Arrays.asList(programme(START_MS, START_MS + HOUR_MS)));
        new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(), single,
                START_MS, START_MS + 76 * HOUR_MS, null);
        assertEquals(1, single.size());
    }

    @Test
    public void firstCellIsClippedOrOffsetAtFiveDipAMinute() {
        // The first programme began an hour before the window and ends at +30 min. Only the 30
        // minutes inside the window count, giving 30 × 5 = 150 wide with no margin.
        RelativeLayout.LayoutParams clipped = bindFirstCell(new ArrayList<>(Arrays.asList(
                programme(START_MS - HOUR_MS, START_MS + HOUR_MS / 2), programme(START_MS + HOUR_MS / 2, START_MS + HOUR_MS))));
        assertEquals(30 * 5, clipped.width);
        assertEquals(0, clipped.leftMargin);

        // The first programme starts 12 min in and ends at +60 min. Its width is 48 × 5 = 240 and
        // it is shifted right by 12 × 5 = 60.
        RelativeLayout.LayoutParams offset = bindFirstCell(new ArrayList<>(Arrays.asList(
                programme(START_MS + 12 * 60_000L, START_MS + HOUR_MS), programme(START_MS + HOUR_MS, START_MS + 2 * HOUR_MS))));
        assertEquals(48 * 5, offset.width);
        assertEquals(12 * 5, offset.leftMargin);
    }

    private static TextView title(ProgrammeAdapter.ViewHolder holder) {
        return holder.itemView.findViewById(R.id.tv_programme_title);
    }

    /** A cell is greyed out once its programme has ended, and only the padding cell is blank. */
    @Test
    public void cellsGreyEndedProgrammesAndBlankOnlyThePadding() {
        // The window starts three whole hours before now. The first two programmes have ended, and
        // the third, from s+2h to s+5h, is on air.
        long s = System.currentTimeMillis() / HOUR_MS * HOUR_MS - 3 * HOUR_MS;
        List<Programme> reachesTheEnd = new ArrayList<>(Arrays.asList(programme(s, s + HOUR_MS),
                programme(s + HOUR_MS, s + 2 * HOUR_MS), programme(s + 2 * HOUR_MS, s + 5 * HOUR_MS)));
        ProgrammeAdapter adapter = new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(),
                reachesTheEnd, s, s + 5 * HOUR_MS, null);
        ProgrammeAdapter.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The last programme ends exactly at the window's end, so no padding is added and there
        // are three items.
        assertEquals(3, adapter.getItemCount());

        // An ended programme's cell is not focusable, while the one on air is focusable and shows
        // its title.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(holder.itemView.isFocusable());
        adapter.onBindViewHolder(holder, 2);
        assertTrue(holder.itemView.isFocusable());
        assertEquals(View.VISIBLE, title(holder).getVisibility());

        // The first adapter pads the two-programme list, which ends 3 h short. A second adapter on
        // the same list must not pad it again, and it sees the padding cell at 2 as unfocusable
        // with an invisible title.
        List<Programme> padded = new ArrayList<>(reachesTheEnd.subList(0, 2));
        new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(), padded, s, s + 5 * HOUR_MS, null);
        // A row bound again builds a new adapter on the list that already holds the padding.
        ProgrammeAdapter rebound = new ProgrammeAdapter(RuntimeEnvironment.getApplication(), 0, new Channel(),
                padded, s, s + 5 * HOUR_MS, null);
        assertEquals(3, rebound.getItemCount());
        rebound.onBindViewHolder(holder, 2);
        assertFalse(holder.itemView.isFocusable());
        assertEquals(View.INVISIBLE, title(holder).getVisibility());
        // An ended programme still shows its title, so only the padding cell is blank.
        rebound.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, title(holder).getVisibility());
    }

    @Test
    public void startHourIsReadFromTheFirstTimeBlock() {
        // The hour is the first two digits of the first block. Minutes are ignored, so "14:30"
        // gives 14, and "00:00" gives 0.
        assertEquals(8, new TimesAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("08:00", "09:00"))).getEPGStartHour());
        assertEquals(14, new TimesAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("14:30"))).getEPGStartHour());
        assertEquals(0, new TimesAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("00:00"))).getEPGStartHour());
    }

    /** 76 hourly blocks wrap at midnight, where the date moves to the next day or, at month end, to 01. */
    @Test
    public void timeAndDateBlocksRollOverAtMidnight() {
        ArrayList<String> times = Utilities.createTimeBlocks();
        ArrayList<String> dates = Utilities.createDateBlocks();
        assertEquals(76, times.size());
        assertEquals(76, dates.size());
        int midnights = 0;
        // Each hour is the previous one plus one, modulo 24. The day, read from the first two
        // characters of the date, changes only at hour 0, either to the next day or to 01 after a
        // day of 28 or more.
        for (int i = 1; i < 76; i++) {
            int hour = Integer.parseInt(times.get(i).substring(0, 2));
            assertEquals((Integer.parseInt(times.get(i - 1).substring(0, 2)) + 1) % 24, hour);
            int day = Integer.parseInt(dates.get(i).substring(0, 2));
            int previousDay = Integer.parseInt(dates.get(i - 1).substring(0, 2));
            if (hour == 0) {
                midnights++;
                assertNotEquals(dates.get(i - 1), dates.get(i));
                assertEquals(true, day == previousDay + 1 || (day == 1 && previousDay >= 28));
            } else {
                assertEquals(dates.get(i - 1), dates.get(i));
            }
        }
        // Any 76 consecutive hours cross at least three midnights.
        assertEquals(true, midnights >= 3);
    }
}
