/*
 * Hosts one of three Leanback guided-step settings screens, chosen by the int extra SETTINGS in
 * the launching intent: time display format, text size and font color, or EPG info bar background
 * color and transparency. Before adding the screen, the activity applies a theme that matches the
 * stored font color, and on every resume it rescales fonts from the stored text size. Each
 * fragment works with the UserData instance obtained from the application context. onCreateActions
 * builds the rows, onViewCreated marks or describes the saved choice, and the click callbacks
 * store a new choice and update the row text. The static helpers build the GuidedAction rows for
 * all three fragments.
 */
package com.torlatix.epig_fireos;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Action ids from all three screens share one id space. The parent drop-down ids (50, 70, 80, 90)
 * differ from every child id, so looking a row up by id is never ambiguous.
 */
public class GuidedStepActivity extends Activity {

    public static final String TAG = "GuidedStepActivity";

    /**
     * Intent extra key whose int value is one of the three SETTINGS_ codes below; onCreate reads
     * it to pick which fragment to show.
     */
    public static final String SETTINGS = "settings";
    /**
     * When the extra is absent, the first check in onCreate falls back to this value, so the time
     * format screen is the default.
     */
    public static final int SETTINGS_TIME_DISPLAY_FORMAT = 1000;
    public static final int SETTINGS_FONT_SIZE_AND_COLOR = 1001;
    public static final int SETTINGS_EPG_INFO_BAR = 1002;

    /**
     * A {@link GuidedAction} ID for the first screen, which allows users to select 12-hour or 24-hour clock.
     */
    private static final int ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT = 10;
    /**
     * These two rows share check set 10, so selecting one clears the other.
     */
    private static final int ACTION_12_HOUR_CLOCK = 11;
    private static final int ACTION_24_HOUR_CLOCK = 12;

    /**
     * A {@link GuidedAction} ID for the second screen, which allows users to select font size and color.
     */
    private static final int ACTION_TEXT_SIZE = 50;
    /**
     * These ids are also the values passed to setTextSizeSelection and matched in onResume.
     * Renumbering them would change the meaning of selections UserData already holds.
     */
    public static final int ACTION_TEXT_SIZE_DEFAULT = 51;
    public static final int ACTION_TEXT_SIZE_BIGGER = 52;
    public static final int ACTION_TEXT_SIZE_BIGGEST = 53;

    private static final int ACTION_FONT_COLOR = 80;
    /**
     * These ids are stored through setFontColorSelection and matched in onCreate to pick a theme,
     * so they act as saved values as well as row ids.
     */
    public static final int ACTION_FONT_COLOR_WHITE_DEFAULT = 81;
    public static final int ACTION_FONT_COLOR_BLACK = 82;
    public static final int ACTION_FONT_COLOR_DARK_BLUE = 83;
    public static final int ACTION_FONT_COLOR_LIGHT_BLUE = 84;
    public static final int ACTION_FONT_COLOR_DARK_GREEN = 85;
    public static final int ACTION_FONT_COLOR_LIGHT_GREEN = 86;
    public static final int ACTION_FONT_COLOR_PURPLE = 87;
    public static final int ACTION_FONT_COLOR_YELLOW = 88;

    /**
     * A {@link GuidedAction} ID for the third screen, which allows users to select transparency level of the background of the EPG info bar.
     */
    private static final int ACTION_EPG_INFO_BAR_TRANSPARENCY = 90;
    /**
     * These ids exist only to identify rows. The value actually stored is the matching Constants
     * hex string, and updateActions maps that string back to one of these ids.
     */
    public static final int ACTION_0_PERCENT_TRANSPARENCY = 91;
    public static final int ACTION_25_PERCENT_TRANSPARENCY = 92;
    public static final int ACTION_50_PERCENT_TRANSPARENCY = 93;
    public static final int ACTION_75_PERCENT_TRANSPARENCY = 94;

    /**
     * A {@link GuidedAction} ID for the third screen, which allows users to select EPG info bar background color.
     */
    private static final int ACTION_EPG_INFO_BAR_COLOR = 70;
    /**
     * Like the transparency ids, these are mapped to and from Constants hex strings. The range
     * 71–78 does not overlap 91–94, so the two switches in onSubGuidedActionClicked never both
     * match one id.
     */
    public static final int ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT = 71;
    public static final int ACTION_EPG_INFO_BAR_COLOR_TEAL = 72;
    public static final int ACTION_EPG_INFO_BAR_COLOR_GREEN = 73;
    public static final int ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN = 74;
    public static final int ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE = 75;
    public static final int ACTION_EPG_INFO_BAR_COLOR_BROWN = 76;
    public static final int ACTION_EPG_INFO_BAR_COLOR_MAROON = 77;
    public static final int ACTION_EPG_INFO_BAR_COLOR_PURPLE = 78;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from the stored font color id. A value outside 81–88 matches no case and
        // leaves the current theme unchanged.
        switch (UserData.getInstance(this.getApplicationContext()).getFontColorSelection()) {
            case (ACTION_FONT_COLOR_WHITE_DEFAULT):
                super.setTheme(R.style.AppTheme);
                break;
            case (ACTION_FONT_COLOR_BLACK):
                super.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case (ACTION_FONT_COLOR_DARK_BLUE):
                super.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case (ACTION_FONT_COLOR_LIGHT_BLUE):
                super.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case (ACTION_FONT_COLOR_DARK_GREEN):
                super.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case (ACTION_FONT_COLOR_LIGHT_GREEN):
                super.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case (ACTION_FONT_COLOR_PURPLE):
                super.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case (ACTION_FONT_COLOR_YELLOW):
                super.setTheme(R.style.AppThemeFontColorYellow);
                break;
        }
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the fragment it already holds, and adding another root here would create a
        // second one.
        if (savedInstanceState == null) {
            // Each check passes its own code as the default, so a missing extra can satisfy only
            // this first test. Example: extra 1001 fails here (1001 != 1000) and passes the next
            // test, and 1002 reaches the third. Any other value, such as 5, adds no fragment.
            if (getIntent().getIntExtra(SETTINGS, SETTINGS_TIME_DISPLAY_FORMAT) == SETTINGS_TIME_DISPLAY_FORMAT) {
                GuidedStepFragment.addAsRoot(GuidedStepActivity.this, new TimeDisplayFormatSelectionFragment(), android.R.id.content);
            } else if (getIntent().getIntExtra(SETTINGS, SETTINGS_FONT_SIZE_AND_COLOR) == SETTINGS_FONT_SIZE_AND_COLOR) {
                GuidedStepFragment.addAsRoot(GuidedStepActivity.this, new FontColorAndTextSizeSelectionFragment(), android.R.id.content);
            } else if (getIntent().getIntExtra(SETTINGS, SETTINGS_EPG_INFO_BAR) == SETTINGS_EPG_INFO_BAR) {
                GuidedStepFragment.addAsRoot(GuidedStepActivity.this, new EPGInfoBarSettingsFragment(), android.R.id.content);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the font scale follows the stored selection each time the
        // activity comes back to the foreground. An id outside 51–53 leaves the scale as it is.
        switch (UserData.getInstance(this.getApplicationContext()).getTextSizeSelection()) {
            case (ACTION_TEXT_SIZE_DEFAULT):
                // A text size picked on the font screen is written to UserData immediately but
                // only applied on the next pass through this method.
                Utilities.adjustFontScale(GuidedStepActivity.this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case (ACTION_TEXT_SIZE_BIGGER):
                Utilities.adjustFontScale(GuidedStepActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case (ACTION_TEXT_SIZE_BIGGEST):
                Utilities.adjustFontScale(GuidedStepActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
        }
    }

    /**
     * Builds one radio-style row. Rows sharing a checkSetId form a group in which Leanback keeps a
     * single row checked. The checked flag is set after build, so callers can create every row
     * unchecked and mark the saved one later.
     */
    private static void addCheckedAction(List<GuidedAction> actions, long id, int checkSetId, String title, String desc, boolean checked) {
        GuidedAction guidedAction = new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .checkSetId(checkSetId)
                .build();
        guidedAction.setChecked(checked);
        actions.add(guidedAction);
    }

    /**
     * Builds a parent row whose children open as an inline list. Clicks on those children arrive
     * in onSubGuidedActionClicked rather than onGuidedActionClicked.
     */
    private static void addDropDownAction(List<GuidedAction> actions, long id, String title, String desc, List<GuidedAction> selectionActions) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .subActions(selectionActions)
                .build());
    }

    /**
     * Builds a plain row with no check set; used here for the children of the drop-down rows.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Time format screen: two radio rows whose checked state mirrors a stored boolean. Clicking
     * either row writes the boolean back at once.
     */
    public static class TimeDisplayFormatSelectionFragment extends GuidedStepFragment {

        private final static String TAG = "TimeDisplayFormatSelFrg";

        /**
         * Read by updateActions and by the click handler, so it must be assigned before either
         * runs; onViewCreated does this.
         */
        private UserData mUserData;

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            // super runs first so the rows from onCreateActions exist before updateActions looks
            // them up. mUserData is assigned before updateActions because that method reads it.
            super.onViewCreated(v, savedInstanceState);
            mUserData = UserData.getInstance(this.getActivity().getApplicationContext());
            updateActions();
        }

        @Override
        public
        @NonNull
        GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.guided_step_time_display_format_title);
            String description = getString(R.string.guided_step_time_display_format_description);
            // The guidance panel shows only a title and description, with an empty breadcrumb and
            // no icon.
            return new GuidanceStylist.Guidance(title, description, "", null);
        }

        @Override
        public int onProvideTheme() {
            // All three screens return this same guided-step theme.
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            // Rows are added only when this fragment is hosted by GuidedStepActivity; otherwise
            // the action list stays empty.
            if (getActivity() instanceof GuidedStepActivity) {
                // The 24-hour row is listed first. Both rows start unchecked, and updateActions
                // checks the saved one after the view exists.
                addCheckedAction(actions, ACTION_24_HOUR_CLOCK, ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT,
                        getResources().getString(R.string.guided_step_24_hour_clock_option),
                        getResources().getString(R.string.guided_step_24_hour_clock_option_description),
                        false);
                addCheckedAction(actions, ACTION_12_HOUR_CLOCK, ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT,
                        getResources().getString(R.string.guided_step_12_hour_clock_option),
                        getResources().getString(R.string.guided_step_12_hour_clock_option_description),
                        false);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Only the two clock ids are handled, and the stored value changes on the click
            // itself, with no separate confirm step.
            if (action.getId() == ACTION_12_HOUR_CLOCK) {
                mUserData.setDisplayTimeIn12HourClock(true);
            } else if (action.getId() == ACTION_24_HOUR_CLOCK) {
                mUserData.setDisplayTimeIn12HourClock(false);
            }
        }

        private void updateActions() {
            GuidedAction action;
            // true checks the 12-hour row and false checks the 24-hour row. Since both rows were
            // built unchecked, exactly one ends up checked.
            boolean isDisplayTimeIn12HourClock = mUserData.isDisplayTimeIn12HourClock();
            if (isDisplayTimeIn12HourClock) {
                action = findActionById(ACTION_12_HOUR_CLOCK);
            } else {
                action = findActionById(ACTION_24_HOUR_CLOCK);
            }
            action.setChecked(true);
        }
    }

    /**
     * Text size and font color screen: two drop-down rows, each showing the current choice as its
     * description.
     */
    public static class FontColorAndTextSizeSelectionFragment extends GuidedStepFragment {

        private final static String TAG = "FontColorTextSizeSelFrg";

        private UserData mUserData;

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            super.onViewCreated(v, savedInstanceState);
            // Same order as the time screen: the rows must exist and mUserData must be set before
            // updateActions runs.
            mUserData = UserData.getInstance(this.getActivity().getApplicationContext());
            updateActions();
        }

        @Override
        public
        @NonNull
        GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.guided_step_text_size_and_color_title);
            String description = getString(R.string.guided_step_text_size_and_color_description);
            return new GuidanceStylist.Guidance(title, description, "", null);
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            // As on the time screen, rows are built only when this activity is the host.
            if (getActivity() instanceof GuidedStepActivity) {

                // The children are collected in their own list first and then attached to the
                // parent row as its sub-actions.
                List<GuidedAction> fontSizeActions = new ArrayList<>();
                addAction(fontSizeActions, ACTION_TEXT_SIZE_DEFAULT,
                        getString(R.string.guided_step_text_size_default),
                        getString(R.string.guided_step_text_size_default_description));
                addAction(fontSizeActions, ACTION_TEXT_SIZE_BIGGER,
                        getString(R.string.guided_step_text_size_bigger),
                        getString(R.string.guided_step_text_size_bigger_description));
                addAction(fontSizeActions, ACTION_TEXT_SIZE_BIGGEST,
                        getString(R.string.guided_step_text_size_biggest),
                        getString(R.string.guided_step_text_size_biggest_description));
                // The parent description starts empty; updateActions fills it with the saved
                // choice once the view is created.
                addDropDownAction(actions,
                        ACTION_TEXT_SIZE, getString(R.string.guided_step_text_size_action_title), "",
                        fontSizeActions);

                // The font color children have empty descriptions, because the chosen color's name
                // is shown on the parent row instead.
                List<GuidedAction> fontColorActions = new ArrayList<>();
                addAction(fontColorActions, ACTION_FONT_COLOR_WHITE_DEFAULT,
                        getString(R.string.guided_step_font_color_white_default), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_BLACK,
                        getString(R.string.guided_step_font_color_black), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_DARK_BLUE,
                        getString(R.string.guided_step_font_color_dark_blue), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_LIGHT_BLUE,
                        getString(R.string.guided_step_font_color_light_blue), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_DARK_GREEN,
                        getString(R.string.guided_step_font_color_dark_green), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_LIGHT_GREEN,
                        getString(R.string.guided_step_font_color_light_green), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_PURPLE,
                        getString(R.string.guided_step_font_color_purple), "");
                addAction(fontColorActions, ACTION_FONT_COLOR_YELLOW,
                        getString(R.string.guided_step_font_color_yellow), "");
                addDropDownAction(actions,
                        ACTION_FONT_COLOR, getString(R.string.guided_step_font_color_action_title), "",
                        fontColorActions);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Top-level clicks only expand the drop-downs through the default handling; actual
            // choices arrive as sub-action clicks below.
            super.onGuidedActionClicked(action);
        }

        @Override
        public boolean onSubGuidedActionClicked(GuidedAction action) {
            Log.i(TAG, String.valueOf(action.getId()));
            // Text size ids are 51–53 and font color ids are 81–88, so at most one of the
            // following two blocks acts on a given click. Example: picking the "bigger" child (id
            // 52) stores 52 and relabels the text size row, and the font color switch then matches
            // nothing.
            if (action.getId() == ACTION_TEXT_SIZE_DEFAULT) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_DEFAULT);
                findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_default));
            } else if (action.getId() == ACTION_TEXT_SIZE_BIGGER) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_BIGGER);
                findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_bigger));
            } else if (action.getId() == ACTION_TEXT_SIZE_BIGGEST) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_BIGGEST);
                findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_biggest));
            }
            // The long id is narrowed to int for the switch; every id here is small, so nothing is
            // lost. The font color is stored here, but the theme is set only in
            // GuidedStepActivity.onCreate, so the new color appears the next time the activity is
            // created.
            switch ((int)action.getId()) {
                case (ACTION_FONT_COLOR_WHITE_DEFAULT):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_WHITE_DEFAULT);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_white_default));
                    break;
                case (ACTION_FONT_COLOR_BLACK):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_BLACK);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_black));
                    break;
                case (ACTION_FONT_COLOR_DARK_BLUE):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_DARK_BLUE);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_dark_blue));
                    break;
                case (ACTION_FONT_COLOR_LIGHT_BLUE):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_LIGHT_BLUE);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_light_blue));
                    break;
                case (ACTION_FONT_COLOR_DARK_GREEN):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_DARK_GREEN);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_dark_green));
                    break;
                case (ACTION_FONT_COLOR_LIGHT_GREEN):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_LIGHT_GREEN);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_light_green));
                    break;
                case (ACTION_FONT_COLOR_PURPLE):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_PURPLE);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_purple));
                    break;
                case (ACTION_FONT_COLOR_YELLOW):
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_YELLOW);
                    findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_yellow));
                    break;
            }
            // Both parent rows are refreshed on every sub-action click, even the one that did not
            // change, so the list redraws whichever description was just set.
            notifyActionChanged(findActionPositionById(ACTION_TEXT_SIZE));
            notifyActionChanged(findActionPositionById(ACTION_FONT_COLOR));
            // The base result tells Leanback whether to close the sub-action list after the pick.
            return super.onSubGuidedActionClicked(action);
        }

        /**
         * Sets each parent row's description from the stored ids. Each loop first checks that the
         * stored id belongs to one of that row's children, so a value outside 51–53 or 81–88
         * leaves the description empty, as it was built. Example: stored font color 84 matches the
         * light blue child, so the font color row shows the light blue label.
         */
        private void updateActions() {
            int fontSizeSelection = mUserData.getTextSizeSelection();
            int fontColorSelection = mUserData.getFontColorSelection();
            // The getSubActions lists are the ones built in onCreateActions, so this only works
            // after those rows exist.
            for (GuidedAction action : findActionById(ACTION_TEXT_SIZE).getSubActions()) {
                if (action.getId() == fontSizeSelection) {
                    switch (fontSizeSelection) {
                        case ACTION_TEXT_SIZE_DEFAULT:
                            findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_default));
                            break;
                        case ACTION_TEXT_SIZE_BIGGER:
                            findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_bigger));
                            break;
                        case ACTION_TEXT_SIZE_BIGGEST:
                            findActionById(ACTION_TEXT_SIZE).setDescription(getString(R.string.guided_step_text_size_biggest));
                            break;
                    }
                }
            }
            // Same pattern for font color: match a child by id, then copy that color's label onto
            // the parent row.
            for (GuidedAction action : findActionById(ACTION_FONT_COLOR).getSubActions()) {
                if (action.getId() == fontColorSelection) {
                    switch (fontColorSelection){
                        case ACTION_FONT_COLOR_WHITE_DEFAULT:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_white_default));
                            break;
                        case ACTION_FONT_COLOR_BLACK:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_black));
                            break;
                        case ACTION_FONT_COLOR_DARK_BLUE:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_dark_blue));
                            break;
                        case ACTION_FONT_COLOR_LIGHT_BLUE:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_light_blue));
                            break;
                        case ACTION_FONT_COLOR_DARK_GREEN:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_dark_green));
                            break;
                        case ACTION_FONT_COLOR_LIGHT_GREEN:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_light_green));
                            break;
                        case ACTION_FONT_COLOR_PURPLE:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_purple));
                            break;
                        case ACTION_FONT_COLOR_YELLOW:
                            findActionById(ACTION_FONT_COLOR).setDescription(getString(R.string.guided_step_font_color_yellow));
                            break;
                    }
                }
            }
        }
    }

    /**
     * EPG info bar screen with background color and transparency drop-downs. Unlike the font
     * screen, it stores Constants hex strings rather than action ids, so restoring the saved
     * choice needs a reverse mapping.
     */
    public static class EPGInfoBarSettingsFragment extends GuidedStepFragment {

        private final static String TAG = "EPGInfoBarSettingsFrag";

        private UserData mUserData;

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            super.onViewCreated(v, savedInstanceState);
            // Order matters as on the other screens: super first, then mUserData, then
            // updateActions.
            mUserData = UserData.getInstance(this.getActivity().getApplicationContext());
            updateActions();
        }

        @Override
        public
        @NonNull
        GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getString(R.string.guided_step_epg_info_bar_settings_title);
            String description = getString(R.string.guided_step_epg_info_bar_settings_description);
            return new GuidanceStylist.Guidance(title, description, "", null);
        }

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            if (getActivity() instanceof GuidedStepActivity) {

                // The color row is added before the transparency row, so it appears first on
                // screen.
                List<GuidedAction> bkgrdColorActions = new ArrayList<>();
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT,
                        getString(R.string.guided_step_epg_info_bar_background_color_black_default), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_TEAL,
                        getString(R.string.guided_step_epg_info_bar_background_color_teal), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_GREEN,
                        getString(R.string.guided_step_epg_info_bar_background_color_green), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN,
                        getString(R.string.guided_step_epg_info_bar_background_color_dark_green), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE,
                        getString(R.string.guided_step_epg_info_bar_background_color_dark_blue), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_BROWN,
                        getString(R.string.guided_step_epg_info_bar_background_color_brown), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_MAROON,
                        getString(R.string.guided_step_epg_info_bar_background_color_maroon), "");
                addAction(bkgrdColorActions, ACTION_EPG_INFO_BAR_COLOR_PURPLE,
                        getString(R.string.guided_step_epg_info_bar_background_color_purple), "");
                addDropDownAction(actions,
                        ACTION_EPG_INFO_BAR_COLOR, getString(R.string.guided_step_epg_info_bar_background_color_action_title), "",
                        bkgrdColorActions);

                // The transparency children carry descriptions, and the parent row later reuses
                // the chosen child's description as its own.
                List<GuidedAction> bkgrdTransparencyActions = new ArrayList<>();
                addAction(bkgrdTransparencyActions, ACTION_0_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_0_percent_transparency),
                        getString(R.string.guided_step_0_percent_transparency_description));
                addAction(bkgrdTransparencyActions, ACTION_25_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_25_percent_transparency),
                        getString(R.string.guided_step_25_percent_transparency_description));
                addAction(bkgrdTransparencyActions, ACTION_50_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_50_percent_transparency),
                        getString(R.string.guided_step_50_percent_transparency_description));
                addAction(bkgrdTransparencyActions, ACTION_75_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_75_percent_transparency),
                        getString(R.string.guided_step_75_percent_transparency_description));
                addDropDownAction(actions,
                        ACTION_EPG_INFO_BAR_TRANSPARENCY, getString(R.string.guided_step_epg_info_bar_transparency_title), "",
                        bkgrdTransparencyActions);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Top-level clicks get only the default handling; choices are handled in
            // onSubGuidedActionClicked.
            super.onGuidedActionClicked(action);
        }

        @Override
        public boolean onSubGuidedActionClicked(GuidedAction action) {
            Log.i(TAG, String.valueOf(action.getId()));
            // The first switch handles transparency ids 91–94 and the second handles color ids
            // 71–78. Because the ranges do not overlap, one click changes exactly one setting.
            switch ((int)action.getId()) {
                case (ACTION_0_PERCENT_TRANSPARENCY):
                    // The hex constant is stored, not the action id, which is why updateActions
                    // must map strings back to ids.
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._0_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_0_percent_transparency_description));
                    break;
                case (ACTION_25_PERCENT_TRANSPARENCY):
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._25_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_25_percent_transparency_description));
                    break;
                case (ACTION_50_PERCENT_TRANSPARENCY):
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_50_percent_transparency_description));
                    break;
                case (ACTION_75_PERCENT_TRANSPARENCY):
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._75_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_75_percent_transparency_description));
                    break;
            }
            // Example: the teal child (id 72) skips the transparency switch entirely, stores the
            // teal hex constant, and relabels the color row.
            switch ((int)action.getId()) {
                case (ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_BLACK);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_black_default));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_TEAL):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_TEAL);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_teal));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_GREEN):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_GREEN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_green));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_DARK_GREEN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_dark_green));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_DARK_BLUE);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_dark_blue));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_BROWN):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_BROWN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_brown));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_MAROON):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_MAROON);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_maroon));
                    break;
                case (ACTION_EPG_INFO_BAR_COLOR_PURPLE):
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_PURPLE);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_purple));
                    break;
            }
            // Both parent rows are redrawn after every pick, so whichever description changed
            // becomes visible.
            notifyActionChanged(findActionPositionById(ACTION_EPG_INFO_BAR_TRANSPARENCY));
            notifyActionChanged(findActionPositionById(ACTION_EPG_INFO_BAR_COLOR));
            // The base result decides whether the sub-action list closes after the choice.
            return super.onSubGuidedActionClicked(action);
        }

        /**
         * Reverses what onSubGuidedActionClicked stored. Each saved hex string is mapped back to
         * its action id, and the matching child's label becomes the parent row's description.
         */
        private void updateActions() {
            String savedEPGInfoBarTransparencyHexValue = mUserData.getEPGInfoBarTransparencyHexValue();
            String savedEPGInfoBarBackgroundHexValue = mUserData.getEPGInfoBarBackgroundColorHexValue();
            // -1 means "no match". No child has id -1, so a stored string that equals none of the
            // constants leaves the description empty. Example: an unrecognized transparency string
            // keeps -1, and the loop below writes nothing.
            int epgInfoBarTransparencySelection = -1;
            int epgInfoBarBackgroundColorSelection = -1;
            // Switching on a String needs a non-null value; a null from the getter would throw
            // NullPointerException here. The case labels must be compile-time constant strings, so
            // the Constants fields used here are constants.
            switch (savedEPGInfoBarTransparencyHexValue) {
                case Constants._0_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_0_PERCENT_TRANSPARENCY;
                    break;
                case Constants._25_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_25_PERCENT_TRANSPARENCY;
                    break;
                case Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_50_PERCENT_TRANSPARENCY;
                    break;
                case Constants._75_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_75_PERCENT_TRANSPARENCY;
                    break;
            }
            // The loop only confirms that the mapped id is one of this row's children before
            // writing the description.
            for (GuidedAction action : findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).getSubActions()) {
                if (action.getId() == epgInfoBarTransparencySelection) {
                    switch (epgInfoBarTransparencySelection) {
                        case ACTION_0_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_0_percent_transparency_description));
                            break;
                        case ACTION_25_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_25_percent_transparency_description));
                            break;
                        case ACTION_50_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_50_percent_transparency_description));
                            break;
                        case ACTION_75_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(getString(R.string.guided_step_75_percent_transparency_description));
                            break;
                    }
                }
            }
            // Same reverse mapping for the background color, from the stored hex string to an id
            // in 71–78.
            switch (savedEPGInfoBarBackgroundHexValue) {
                case Constants.HEX_VALUE_COLOR_BLACK:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT;
                    break;
                case Constants.HEX_VALUE_COLOR_TEAL:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_TEAL;
                    break;
                case Constants.HEX_VALUE_COLOR_GREEN:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_GREEN;
                    break;
                case Constants.HEX_VALUE_COLOR_DARK_GREEN:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN;
                    break;
                case Constants.HEX_VALUE_COLOR_DARK_BLUE:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE;
                    break;
                case Constants.HEX_VALUE_COLOR_BROWN:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_BROWN;
                    break;
                case Constants.HEX_VALUE_COLOR_MAROON:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_MAROON;
                    break;
                case Constants.HEX_VALUE_COLOR_PURPLE:
                    epgInfoBarBackgroundColorSelection = ACTION_EPG_INFO_BAR_COLOR_PURPLE;
                    break;
            }
            // Only a color id that matches a child of the color row sets its description; -1
            // leaves the row as built.
            for (GuidedAction action : findActionById(ACTION_EPG_INFO_BAR_COLOR).getSubActions()) {
                if (action.getId() == epgInfoBarBackgroundColorSelection) {
                    switch (epgInfoBarBackgroundColorSelection) {
                        case ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_black_default));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_TEAL:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_teal));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_GREEN:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_green));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_dark_green));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_dark_blue));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_BROWN:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_brown));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_MAROON:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_maroon));
                            break;
                        case ACTION_EPG_INFO_BAR_COLOR_PURPLE:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(getString(R.string.guided_step_epg_info_bar_background_color_purple));
                            break;
                    }
                }
            }
        }
    }
}
