/*
 * Checks two ChannelsLab rules. The programme windows keep only programmes that have not ended and
 * that start within 24 or 72 hours, and a channel without programmes keeps a null window.
 * Reloading with a user code that has fewer playlists drops the groups of the removed playlist.
 * Both tests start from TestSupport.freshApp and use the singleton from ChannelsLab.get.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsLabTest {

    /**
     * Casts seconds to int because Programme stores start and stop as Integer.
     */
    private static Programme programme(String title, long startSeconds, long stopSeconds) {
        Programme p = new Programme();
        p.setTitle(Arrays.asList(title));
        p.setStart_utc((int) startSeconds);
        p.setStop_utc((int) stopSeconds);
        return p;
    }

    private static List<String> titles(List<Programme> programmes) {
        List<String> titles = new ArrayList<>();
        for (Programme p : programmes) {
            titles.add(p.getTitle().get(0));
        }
        return titles;
    }

    /** The 24 h and 72 h windows keep what has not ended and starts within the window. */
    @Test
    public void windowsKeepProgrammesNotEndedAndStartingWithinThem() throws Exception {
        TestSupport.freshApp("DEMO1234");
        ChannelsLab lab = ChannelsLab.get(RuntimeEnvironment.getApplication());
        // Epoch seconds, the same unit as start_utc and stop_utc.
        long now = System.currentTimeMillis() / 1000L;
        long hour = 3600;
        Channel channel = new Channel();
        // Trace with hour = 3600: "ended" stops at now - 1 and is dropped; "on air" is kept; "in
        // 23h59" starts at now + 86340, inside 86400; "in 24h01" starts at now + 86460, so it is
        // in the 72 h list only; "in 72h01" starts after now + 259200 and is in neither.
        channel.setProgramme(Arrays.asList(
                programme("ended", now - hour, now - 1),
                programme("on air", now - 1, now + hour),
                programme("in 23h59", now + 24 * hour - 60, now + 25 * hour),
                programme("in 24h01", now + 24 * hour + 60, now + 26 * hour),
                programme("in 71h59", now + 72 * hour - 60, now + 73 * hour),
                programme("in 72h01", now + 72 * hour + 60, now + 74 * hour)));
        // Never gets a programme list, so its windows stay null rather than empty.
        Channel withoutEpg = new Channel();
        Group group = new Group("G");
        group.getChannels().add(channel);
        group.getChannels().add(withoutEpg);
        // The group is put under playlist index 0 of the map that both window methods read.
        lab.getM3Us().put(0, new ArrayList<>(Arrays.asList(group)));

        lab.setEPGsForNext24Hours();
        lab.setEPGsForNext72Hours();

        assertEquals(Arrays.asList("on air", "in 23h59"), titles(channel.getProgrammeListNext24Hours()));
        assertEquals(Arrays.asList("on air", "in 23h59", "in 24h01", "in 71h59"),
                titles(channel.getProgrammeListNext72Hours()));
        assertEquals(null, withoutEpg.getProgrammeListNext24Hours());
    }

    /** A reload drops the groups of playlists the user no longer has. */
    @Test
    public void reloadDropsGroupsOfRemovedPlaylists() throws Exception {
        TestSupport.freshApp("DEMO1234");
        ChannelsLab lab = ChannelsLab.get(RuntimeEnvironment.getApplication());
        // A one-element array so the lambdas can change the count.
        int[] loads = {0};
        lab.setCallback(() -> loads[0]++);
        // Both callbacks count, so the wait ends whichever way a load finishes.
        lab.setM3UFileEmptyCallback(() -> loads[0]++);
        lab.loadData();
        TestSupport.waitFor(() -> loads[0] == 1);
        // The DEMO1234 code gives two entries in the map.
        assertEquals(2, lab.getM3Us().size());

        // EMPTY000 gives one playlist, so a reload must drop the other entry's groups.
        UserData.getInstance(RuntimeEnvironment.getApplication()).setUserCode("EMPTY000");
        lab.loadData();
        TestSupport.waitFor(() -> loads[0] == 2);

        assertEquals(1, lab.getM3Us().size());
    }
}
