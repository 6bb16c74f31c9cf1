/*
 * Hosts full-screen playback and turns remote keys into channel actions. onCreate keeps the screen
 * on, picks a theme from the stored font colour, reads the channel location from intent extras
 * and, on a fresh start, adds a BKD_PlayerVideoFragment tagged "playbackvideofragment". onResume
 * applies the stored text size, looks the fragment up by that tag and switches it to the channel.
 * The key handlers then use the fragment's isEPGBarVisible and isKeyPressFromDialogFragment flags
 * to decide between showing the EPG bar, stepping through the group, jumping back to the
 * previously watched channel or opening the group and channel dialog. frag is assigned only in
 * onResume, so the key and back handlers rely on it having run.
 */
package com.torlatix.epig_fireos;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Plays selected video full screen.
 */
public class PlaybackActivity extends FragmentActivity {
    public static final String TAG = "PlaybackActivity";
    BKD_PlayerVideoFragment frag;
    public int mChannelIndexInGroup;
    public int mGroupIndex;
    public int mIndexOfM3U;
    public String mGroupTitle;
    public boolean isLaunchedFromHomeScreenChannel = false;
    public UserData mUserData;
    public ChannelsLab channelsLab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops the display from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The theme is chosen before the player fragment is added, so the fragment's views inflate
        // with it; a value with no matching case keeps the activity's existing theme.
        int fontColorSelection = UserData.getInstance(getApplicationContext()).getFontColorSelection();
        switch (fontColorSelection) {
            case GuidedStepActivity.ACTION_FONT_COLOR_WHITE_DEFAULT:
                super.setTheme(R.style.AppTheme);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_BLACK:
                super.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_BLUE:
                super.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_BLUE:
                super.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_GREEN:
                super.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_GREEN:
                super.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_PURPLE:
                super.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_YELLOW:
                super.setTheme(R.style.AppThemeFontColorYellow);
                break;
        }

        mUserData = UserData.getInstance(getApplicationContext());
        channelsLab = ChannelsLab.get(getApplicationContext());

        // Absent extras fall back to 0, null and false; a launch from MainFragment, which passes
        // only streamUrl, therefore starts at M3U 0, group 0, channel 0.
        mIndexOfM3U = getIntent().getIntExtra("indexOfM3U", 0);
        mGroupTitle = getIntent().getStringExtra("groupTitle");
        mGroupIndex = getIntent().getIntExtra("groupIndex", 0);
        mChannelIndexInGroup = getIntent().getIntExtra("channelIndexInGroup", 0);
        isLaunchedFromHomeScreenChannel = getIntent().getBooleanExtra("isLaunchedFromHomeScreenChannel", false);

        // After recreation the fragment manager restores the fragment under the same tag, which is
        // why onResume can look it up without adding it again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, BKD_PlayerVideoFragment.newInstance(mIndexOfM3U, mGroupIndex, mGroupTitle, mChannelIndexInGroup), "playbackvideofragment")
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume; a value with no matching case leaves the font scale unchanged.
        int textSizeSelection = UserData.getInstance(getApplicationContext()).getTextSizeSelection();
        switch (textSizeSelection) {
            case GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGER:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
        }
        // Each resume switches the fragment to the location held in the fields set in onCreate.
        frag = (BKD_PlayerVideoFragment) getSupportFragmentManager().findFragmentByTag("playbackvideofragment");
        frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // track the center key so a long press can be detected
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Returning true after startTracking lets the system deliver onKeyLongPress if the key
            // is held; all other keys fall through to the superclass.
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A key-up flagged as coming from the dialog fragment is swallowed once, and the flag is
        // reset in the else branch.
        if (!frag.isKeyPressFromDialogFragment) {
            // When the up event ends a long press it carries FLAG_CANCELED_LONG_PRESS, so the long
            // press does not also trigger the short-press actions below.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Center shows the EPG bar and returns false, or returns true if the bar is
                    // already showing; either way the superclass is not called for it.
                    if (!frag.isEPGBarVisible) {
                        frag.showEPGBar();
                        return false;
                    } else
                        return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_UP, channelIndexInGroup: " + mChannelIndexInGroup);
                        // Up moves to the next index in the same group, bounded by the last index:
                        // in a group of 5 channels, index 4 stays put.
                        if (mChannelIndexInGroup < channelsLab.getGroupByIndex(mIndexOfM3U, mGroupIndex).getChannels().size() - 1) {
                            frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup + 1);
                        }
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_DOWN, channelIndexInGroup: " + mChannelIndexInGroup);
                        // Down moves to the previous index and stops at 0.
                        if (mChannelIndexInGroup > 0) {
                            frag.switchToChannel(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup - 1);
                        }
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                    if (!frag.isEPGBarVisible) {
                        Log.i(TAG, "KEYCODE_DPAD_LEFT");
                        // Left jumps to the previously watched channel stored in UserData, unless
                        // that is the same M3U, group and channel as the current fields.
                        if (mUserData.getPreviouslyWatchedChannel() != null) {
                            PreviouslyWatchedChannel pwc = mUserData.getPreviouslyWatchedChannel();
                            if (pwc.getM3UIndex() == mIndexOfM3U &&
                                    pwc.getGroupIndex() == mGroupIndex &&
                                    pwc.getChannelIndexInGroup() == mChannelIndexInGroup) {
                                // dont do anything
                            } else {
                                frag.switchToChannel(pwc.getM3UIndex(), pwc.getGroupIndex(), pwc.getChannelIndexInGroup());
                            }
                        }
                    }
                }
            }
        } else {
            frag.isKeyPressFromDialogFragment = false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The dialog is added without a container view and tagged
        // "groupandchannelselectiondialogfragment"; returning true marks the long press as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Long pressed: show the group and channel selection dialog

            GroupAndChannelSelectionDialogFragment gacsFrag = GroupAndChannelSelectionDialogFragment.newInstance(mIndexOfM3U, mGroupIndex, mChannelIndexInGroup);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(gacsFrag, "groupandchannelselectiondialogfragment").commit();

            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible EPG bar and only leaves the activity when the bar is hidden.
        if (frag.isEPGBarVisible) {
            frag.hideEPGBar();
        } else {
            super.onBackPressed();
        }
    }
}
