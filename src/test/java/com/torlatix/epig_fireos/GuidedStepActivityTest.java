/*
 * Walks the three Settings tiles of the browse screen into GuidedStepActivity and checks that each
 * choice is stored in UserData and shows up elsewhere: the clock format in the grid, text size and
 * colour in the next activity, the EPG info bar colour in playback. openTile finds and clicks a
 * tile by its label, open builds the activity from an intent, and pick clicks one sub-action of a
 * drop-down by id. The last test loops over every drop-down option, opening the screen directly
 * through its "settings" extra, 1001 or 1002.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.HorizontalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidedStepActivityTest {

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; returns null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the Settings tile with the given label and opens the settings screen it asks for. */
    private static GuidedStepFragment openTile(MainFragment browse, int label, int tile) throws Exception {
        // The Settings row is the last row of the browse adapter.
        browse.setSelectedPosition(browse.getAdapter().size() - 1);
        String text = browse.getString(label);
        // The row may not be built yet, so each poll reselects the tile to have it laid out and
        // stops once its label is in the view tree.
        TestSupport.waitFor(() -> {
            HorizontalGridView tiles = browse.getView().findViewById(R.id.row_content);
            if (tiles != null) {
                tiles.setSelectedPosition(tile);
            }
            return findText(browse.getView(), text) != null;
        });
        findText(browse.getView(), text).performClick();
        // The click only starts an activity; the started intent is taken from the shadow and the
        // guided step activity is built from it.
        return open(shadowOf(browse.getActivity()).getNextStartedActivity());
    }

    private static GuidedStepFragment open(Intent intent) {
        // setup runs the activity through create, start and resume; the fragment comes from the
        // framework fragment manager, as GuidedStepFragment is not a support-library fragment.
        GuidedStepActivity activity = Robolectric.buildActivity(GuidedStepActivity.class, intent).setup().get();
        return GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
    }

    private static void pick(GuidedStepFragment screen, long dropDown, long option) {
        // Clicks each sub-action of the drop-down whose id equals option; an option id that is not
        // there clicks nothing.
        for (GuidedAction sub : screen.findActionById(dropDown).getSubActions()) {
            if (sub.getId() == option) {
                screen.onSubGuidedActionClicked(sub);
            }
        }
    }

    /** The first settings screen: the clock format is checked, saved and shown by the app. */
    @Test
    public void timeFormatScreenSavesClock() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        GuidedStepFragment screen = openTile(browse, R.string.preferences_time_display_format, 0);
        // Before any choice, action 12 is the checked one.
        assertTrue(screen.findActionById(12).isChecked());

        // Clicking the item at adapter position 1 turns the 12-hour clock on in UserData.
        screen.getGuidedActionsStylist().getActionsGridView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(UserData.getInstance(browse.getActivity()).isDisplayTimeIn12HourClock());

        // After a restart of the app the choice is still checked, and the app shows it.
        MainFragment restarted = MainFragmentTest.launchBrowse("DEMO1234");
        // The same intent reopens the screen, and now action 11 is checked.
        assertTrue(open(screen.getActivity().getIntent()).findActionById(11).isChecked());
        EPiGGridFragment grid = EPiGGridFragmentTest.openGroup(restarted, 1);
        // Some locale data puts a narrow no-break space (U+202F) before AM/PM, so it is swapped
        // for a plain space before the pattern is matched.
        TestSupport.waitFor(() -> EPiGGridFragmentTest.text(grid, R.id.tvNowPlayingProgrammeStartTime)
                .replace('\u202f', ' ').matches("\\d{1,2}:\\d\\d [AP]M"));
    }

    /** The second settings screen: text size and font colour are saved and shown on the next screen. */
    @Test
    public void textSizeAndColorScreenChangesNextScreen() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        GuidedStepFragment screen = openTile(browse, R.string.preferences_font_size_and_color, 1);
        // Drop-down 50 is text size and 80 font colour; before a choice they describe the default
        // size and white.
        assertEquals(browse.getString(R.string.guided_step_text_size_default),
                screen.findActionById(50).getDescription().toString());
        assertEquals(browse.getString(R.string.guided_step_font_color_white_default),
                screen.findActionById(80).getDescription().toString());

        // Both choices go through onSubGuidedActionClicked, as a user's pick would.
        pick(screen, 50, GuidedStepActivity.ACTION_TEXT_SIZE_BIGGER);
        pick(screen, 80, GuidedStepActivity.ACTION_FONT_COLOR_YELLOW);

        Intent error = new Intent(RuntimeEnvironment.getApplication(), BrowseErrorActivity.class)
                .putExtra("errorMessage", "message");
        // The error screen is built next and needs only an errorMessage extra to start.
        BrowseErrorActivity next = Robolectric.buildActivity(BrowseErrorActivity.class, error).setup().get();
        // The bigger size gives a font scale of 1.1, and the error text takes the yellow choice as
        // an opaque ARGB colour.
        assertEquals(1.1f, next.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals(0xFFFFFF00, ((TextView) next.findViewById(R.id.error_message)).getCurrentTextColor());
    }

    /** The third settings screen: the EPG info bar's colour and transparency colour the bar in playback. */
    @Test
    public void epgInfoBarScreenColorsTheBar() throws Exception {
        MainFragment browse = MainFragmentTest.launchBrowse("DEMO1234");
        GuidedStepFragment screen = openTile(browse, R.string.preferences_epg_info_bar, 2);
        // Drop-down 90 holds the transparency and starts at the 50 percent description; 70 holds
        // the bar colour.
        assertEquals(browse.getString(R.string.guided_step_50_percent_transparency_description),
                screen.findActionById(90).getDescription().toString());

        pick(screen, 70, GuidedStepActivity.ACTION_EPG_INFO_BAR_COLOR_TEAL);
        pick(screen, 90, GuidedStepActivity.ACTION_25_PERCENT_TRANSPARENCY);

        PlaybackActivity playback = PlaybackTest.playing(1, 0);
        View dock = playback.frag.getView().findViewById(R.id.playback_controls_dock);
        // The dock background is one ARGB value: the chosen transparency fills the alpha byte and
        // teal the colour bytes.
        assertEquals(0xBF008080, ((ColorDrawable) dock.getBackground()).getColor());
    }

    /** Each option of the drop-down screens stores its own value and shows its own description. */
    @Test
    public void eachOptionStoresItsValueAndDescription() throws Exception {
        TestSupport.freshApp("DEMO1234");
        UserData userData = UserData.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidedStepActivity.class);
        // Each row is the option id, its drop-down id, and the hex value that option must store.
        String[][] bar = {
                {"71", "70", Constants.HEX_VALUE_COLOR_BLACK}, {"72", "70", Constants.HEX_VALUE_COLOR_TEAL},
                {"73", "70", Constants.HEX_VALUE_COLOR_GREEN}, {"74", "70", Constants.HEX_VALUE_COLOR_DARK_GREEN},
                {"75", "70", Constants.HEX_VALUE_COLOR_DARK_BLUE}, {"76", "70", Constants.HEX_VALUE_COLOR_BROWN},
                {"77", "70", Constants.HEX_VALUE_COLOR_MAROON}, {"78", "70", Constants.HEX_VALUE_COLOR_PURPLE},
                {"91", "90", Constants._0_PERCENT_TRANSPARENCY_HEX_VALUE},
                {"92", "90", Constants._25_PERCENT_TRANSPARENCY_HEX_VALUE},
                {"93", "90", Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE},
                {"94", "90", Constants._75_PERCENT_TRANSPARENCY_HEX_VALUE}};
        for (String[] option : bar) {
            // putExtra sets the value on the one shared intent, so open(intent) further down
            // reopens the same screen.
            GuidedStepFragment screen = open(intent.putExtra("settings", 1002));
            long dropDown = Long.parseLong(option[1]);
            pick(screen, dropDown, Long.parseLong(option[0]));
            // Drop-down 70 stores the bar colour and 90 the transparency, each read through its
            // own getter.
            String stored = dropDown == 70 ? userData.getEPGInfoBarBackgroundColorHexValue()
                    : userData.getEPGInfoBarTransparencyHexValue();
            assertEquals(option[2], stored);
            String shown = screen.findActionById(dropDown).getDescription().toString();
            // A newly built screen must show the same description, so the choice outlives the
            // activity, and that description must not be empty.
            assertEquals(shown, open(intent).findActionById(dropDown).getDescription().toString());
            assertTrue(shown, shown.length() > 0);
        }
        // Pairs of option id and drop-down id; for these screens the stored selection is the
        // option id itself.
        int[][] sizeAndColor = {{51, 50}, {52, 50}, {53, 50}, {81, 80}, {82, 80}, {83, 80}, {84, 80}, {85, 80},
                {86, 80}, {87, 80}, {88, 80}};
        for (int[] option : sizeAndColor) {
            GuidedStepFragment screen = open(intent.putExtra("settings", 1001));
            pick(screen, option[1], option[0]);
            assertEquals(option[0], option[1] == 50 ? userData.getTextSizeSelection() : userData.getFontColorSelection());
            // The drop-down's description must equal the title of the option picked.
            for (GuidedAction sub : screen.findActionById(option[1]).getSubActions()) {
                if (sub.getId() == option[0]) {
                    assertEquals(sub.getTitle().toString(), screen.findActionById(option[1]).getDescription().toString());
                }
            }
            assertEquals(screen.findActionById(option[1]).getDescription().toString(),
                    open(intent).findActionById(option[1]).getDescription().toString());
        }
    }
}
