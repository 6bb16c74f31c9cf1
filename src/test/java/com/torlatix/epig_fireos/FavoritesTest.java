/*
 * Exercises favourites end to end under Robolectric: a long press on a browse card adds or removes
 * a favourite, and the test checks the card badge, the list stored in UserData, the Favorites
 * header row and the preview programs written to the TV provider. A second test sends provider
 * queries through RecordingTvProvider to see that the home screen channel lookup closes its
 * cursor. A third builds a playlist by hand in ChannelsLab and checks how FavoriteChannel equality
 * and the lookups match stored favourites to channels.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tvprovider.TvProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Reads back every preview program title through the app's content resolver, asking only for
     * the title column so column 0 is the title; try-with-resources closes the cursor before the
     * list is returned.
     */
    private static List<String> previewProgramTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TvContract.PreviewPrograms.CONTENT_URI, new String[] {TvContract.PreviewPrograms.COLUMN_TITLE},
                null, null, null)) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** A long press adds a favourite everywhere, a second one removes it everywhere. */
    @Test
    public void longPressAddsAndRemovesFavorite() throws Exception {
        // The TV provider must be registered before the browse screen launches, because the long
        // press writes the home screen channel and its preview program to it.
        TestSupport.registerTvProvider();
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        EPiGGridFragment grid = EPiGGridFragmentTest.openGroup(browse, 0);
        UserData userData = UserData.getInstance(browse.getActivity());

        // The first card of the first group becomes the only favourite, News One, as the
        // assertions below show.
        EPiGGridFragmentTest.card(grid, 0).performLongClick();

        assertNotNull(EPiGGridFragmentTest.card(grid, 0).getBadgeImage());
        assertEquals(1, userData.getFavoriteChannels().size());
        // A positive program id shows the favourite is linked to the preview program inserted on
        // the home screen channel.
        assertTrue(userData.getFavoriteChannels().get(0).getHomeScreenChannelProgramId() > 0);
        assertTrue(Utilities.getHomeScreenChannelId(browse.getActivity()) > 0);
        assertEquals(Arrays.asList("News One"), previewProgramTitles());
        List<String> headers = MainFragmentTest.headers(browse.getAdapter());
        // The new Favorites row goes first, then a divider (read as "-"), ahead of the earlier
        // first row "All".
        assertEquals(Arrays.asList("Favorites", "-", "All"), headers.subList(0, 3));

        // Index 0 is now the Favorites group, so this opens the favourites grid rather than All.
        EPiGGridFragment favorites = EPiGGridFragmentTest.openGroup(browse, 0);
        assertEquals(Arrays.asList("1 - News One"), EPiGGridFragmentTest.cardTitles(favorites));
        // The same long press on the favourite's own card removes it: the grid empties, the stored
        // list and the preview program go, and the Favorites row with its divider is dropped so
        // "All" is first again.
        EPiGGridFragmentTest.card(favorites, 0).performLongClick();

        assertEquals(0, favorites.getAdapter().size());
        assertEquals(0, userData.getFavoriteChannels().size());
        assertEquals(0, previewProgramTitles().size());
        assertEquals("All", MainFragmentTest.headers(browse.getAdapter()).get(0));
    }

    /** The Favorites channel lookup closes its cursor, whether it finds the channel or not. */
    @Test
    public void homeScreenChannelLookupClosesItsCursor() throws Exception {
        // freshApp runs with no user code, since only the provider is used here; the recording
        // provider is registered under the TV authority so the lookup's queries reach it.
        TestSupport.freshApp(null);
        Robolectric.setupContentProvider(RecordingTvProvider.class, TvContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();

        // With no channel created yet the lookup reports -1, and the cursor it queried must still
        // be closed.
        assertEquals(-1, Utilities.getHomeScreenChannelId(context));
        assertTrue(RecordingTvProvider.sLastCursor.isClosed());
        // After the channel is created the lookup finds a positive id; sLastCursor now holds this
        // later query's cursor, so the found case is checked too.
        Utilities.createHomeScreenChannel(context);
        assertTrue(Utilities.getHomeScreenChannelId(context) > 0);
        assertTrue(RecordingTvProvider.sLastCursor.isClosed());
    }

    /** The TV provider stand-in, keeping the last cursor it handed out. */
    public static class RecordingTvProvider extends TvProviderStandIn {
        /**
         * Static so the test can read it after Utilities queries through the content resolver;
         * each query replaces it.
         */
        static Cursor sLastCursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Keeps the same cursor object the caller receives, so isClosed shows whether the
            // caller closed it.
            sLastCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            return sLastCursor;
        }
    }

    /** The rules favourites rest on: equality ignores the program id, lookups by name and number. */
    @Test
    public void favoritesMatchByNameNumberAndPosition() throws Exception {
        TestSupport.freshApp("DEMO1234");
        ChannelsLab lab = ChannelsLab.get(RuntimeEnvironment.getApplication());
        UserData userData = UserData.getInstance(RuntimeEnvironment.getApplication());
        Group group = new Group("News");
        // Both channels get number 8, the length of each name, so they differ only by name.
        for (String name : new String[] {"News One", "News Two"}) {
            Channel c = new Channel();
            c.setTvgName(name);
            c.setTvgChNo(name.length());
            group.getChannels().add(c);
        }
        // Playlist 0 holds an "All" group first and the News group at index 1.
        lab.getM3Us().put(0, new ArrayList<>(Arrays.asList(new Group("All"), group)));

        // The stored copy carries program id 42, while the probes built below have none.
        FavoriteChannel stored = new FavoriteChannel("News Two", 8, 1, 0);
        stored.setHomeScreenChannelProgramId(42);
        userData.addToFavorites(stored);
        // News One is stored with number 99, which matches neither channel's number 8.
        userData.addToFavorites(new FavoriteChannel("News One", 99, 1, 0));
        // Equality holds without the program id but fails when the third constructor argument
        // changes from 1 to 0.
        assertTrue(userData.getFavoriteChannels().contains(new FavoriteChannel("News Two", 8, 1, 0)));
        assertFalse(userData.getFavoriteChannels().contains(new FavoriteChannel("News Two", 8, 0, 0)));

        // Only News Two converts: its name and number 8 match the second channel, while News One's
        // 99 matches none, so one channel comes back.
        ArrayList<Channel> channels = Utilities.convertFavoriteChannelsToChannels(
                RuntimeEnvironment.getApplication(), userData.getFavoriteChannels());
        assertEquals(1, channels.size());
        // Identity check: the result holds the very Channel object from the group.
        assertTrue(channels.get(0) == group.getChannels().get(1));
        // The lowercase "news two" still finds index 0, so the name match ignores case; "News One"
        // gives -1 even though it is in the favourites list.
        assertEquals(0, lab.getIndexOfFavoriteChannelByTvgName("news two"));
        assertEquals(-1, lab.getIndexOfFavoriteChannelByTvgName("News One"));

        // A fresh object without the program id removes the stored News Two through the same
        // equality.
        userData.removeFromFavorites(new FavoriteChannel("News Two", 8, 1, 0));
        assertEquals(1, userData.getFavoriteChannels().size());
        assertEquals("News One", userData.getFavoriteChannels().get(0).getTvgName());
    }
}
