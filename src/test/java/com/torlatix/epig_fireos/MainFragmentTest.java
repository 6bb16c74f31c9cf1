/*
 * Launches MainActivity under Robolectric and checks the browse headers built from the loaded
 * playlists, and the error screen each load failure leads to. launchBrowse and headers are shared
 * helpers other tests call to start the browse screen with a user code and to read its rows as
 * names.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The browse screen last launched, so a test can move it on as the system would. */
    static ActivityController<MainActivity> sBrowse;

    /**
     * freshApp runs first with the given user code; the adapter is set only once loading ends, so
     * the helper waits for it.
     */
    static MainFragment launchBrowse(String userCode) throws Exception {
        TestSupport.freshApp(userCode);
        sBrowse = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = sBrowse.get();
        MainFragment fragment = (MainFragment) activity.getFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
        TestSupport.waitFor(() -> fragment.getAdapter() != null);
        return fragment;
    }

    static List<String> headers(ObjectAdapter rows) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            // Divider rows carry no header name, so they read as "-".
            headers.add(row instanceof DividerRow ? "-" : row.getHeaderItem().getName());
        }
        return headers;
    }

    /** One header per group of each playlist, "All" first, then the Settings row. */
    @Test
    public void loadsPlaylistsIntoHeaders() throws Exception {
        MainFragment fragment = launchBrowse("DEMO1234");

        // Each of the two playlists starts with "All" and is followed by a divider, and Settings
        // closes the list.
        assertEquals(Arrays.asList("All", "News", "Sports", "Movies", "-", "All", "Radio", "Music", "-",
                "Settings"), headers(fragment.getAdapter()));
        // Row 9, the Settings row, holds three tiles, the first labelled with the time display
        // format string.
        ObjectAdapter tiles = ((ListRow) fragment.getAdapter().get(9)).getAdapter();
        assertEquals(3, tiles.size());
        assertEquals(fragment.getString(R.string.preferences_time_display_format), tiles.get(0));
    }

    /** Each failure of the load opens the error screen with its own message. */
    @Test
    public void loadFailuresOpenErrorScreen() throws Exception {
        // Each user code is paired with the name of the string resource its error message must
        // come from.
        String[][] cases = {
                {"NOURL000", "m3u_file_not_found"},
                {"EMPTY000", "m3u_file_empty"},
                {"INACTIVE", "inactive_user_code"},
                {"BADJSON0", "faulty_json_data"}};
        for (String[] c : cases) {
            TestSupport.freshApp(c[0]);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Loading fails after setup returns, so the test waits for the activity to finish.
            TestSupport.waitFor(() -> activity.isFinishing());

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowseErrorActivity.class.getName(), next.getComponent().getClassName());
            // getIdentifier turns the resource name into its id; the user code is the assertion
            // message so a failure names its case.
            int message = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(c[0], activity.getString(message), next.getStringExtra("errorMessage"));

            // The error activity built from that intent shows the message in its error_message
            // view.
            BrowseErrorActivity error = Robolectric.buildActivity(BrowseErrorActivity.class, next).setup().get();
            assertEquals(activity.getString(message),
                    ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        }
    }
}
