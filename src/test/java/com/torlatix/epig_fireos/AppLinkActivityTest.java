/*
 * Checks that a stream link built by AppLinkHelper for a favourite's name opens playback of that
 * favourite and finishes the link activity. The check runs twice: once on a fresh app, where
 * loading runs first behind a spinner fragment, and once with the data already loaded.
 * assertPlaysNewsTwo fixes the expected intent: the PlaybackActivity component, the stream URL
 * suffix, the favourites group index and position 1 within it.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLinkActivityTest {

    private static AppLinkActivity open(String tvgName) {
        Intent link = new Intent(Intent.ACTION_VIEW, AppLinkHelper.buildStreamUri(tvgName));
        return Robolectric.buildActivity(AppLinkActivity.class, link).setup().get();
    }

    private static void assertPlaysNewsTwo(AppLinkActivity activity) {
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("streamUrl").endsWith("/stream/news-two.mp4"));
        // Default 0 and default -1 for the next extra, so a missing extra fails these assertions.
        assertEquals(Constants.GROUP_INDEX_FAVORITES, play.getIntExtra("groupIndex", 0));
        // News Two was the second favourite added, so its index in the group is 1.
        assertEquals(1, play.getIntExtra("channelIndexInGroup", -1));
        assertTrue(activity.isFinishing());
    }

    /** The home-screen link plays the favourite, after loading when the app is not running. */
    @Test
    public void homeScreenLinkPlaysFavorite() throws Exception {
        TestSupport.freshApp("DEMO1234");
        UserData userData = UserData.getInstance(RuntimeEnvironment.getApplication());
        userData.addToFavorites(new FavoriteChannel("News One", 1, 1, 0));
        // The two FavoriteChannel arguments after the name are copied as given; only their order
        // of addition matters to the position checked.
        userData.addToFavorites(new FavoriteChannel("News Two", 2, 1, 0));

        AppLinkActivity loading = open("News Two");
        // Checked right after setup, while the data is still loading.
        assertTrue(loading.mSpinnerFragment.isAdded());
        TestSupport.waitFor(() -> loading.isFinishing());
        assertPlaysNewsTwo(loading);

        // A second link, handled with the data loaded by the first.
        assertPlaysNewsTwo(open("News Two"));
    }
}
