/*
 * Entry activity that applies the user's saved font colour and text size, then either shows the
 * main layout or sends the user to enter a code. In onCreate the theme is chosen first; then the
 * activity registers itself with the ChannelsLab singleton for four failure callbacks: playlist
 * file not found, playlist empty, inactive user code and faulty JSON data. Each callback opens
 * BrowseErrorActivity with a matching message in the "errorMessage" extra and finishes this
 * activity. onResume applies the font scale again each time the activity returns to the front.
 */
package com.torlatix.epig_fireos;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

public class MainActivity extends FragmentActivity
      implements ChannelsLab.M3UFileNotFoundCallback,
        ChannelsLab.M3UFileEmptyCallback,
        ChannelsLab.InactiveUserCodeCallback,
        ChannelsLab.FaultyJSONDataCallback
{

    public static final String TAG = "MainActivity";
    ChannelsLab channelsLab;

    UserData mUserData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserData = UserData.getInstance(getApplicationContext());

        // Apply the theme matching the selected font colour
        switch (mUserData.getFontColorSelection()) {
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

        // Registration runs on every create and before the user-code check, so it happens even
        // when the activity is about to redirect.
        channelsLab = ChannelsLab.get(getApplicationContext());
        channelsLab.setM3UFileNotFoundCallback(this);
        channelsLab.setM3UFileEmptyCallback(this);
        channelsLab.setInactiveUserCodeCallback(this);
        channelsLab.setFaultyJSONDataCallback(this);

        // Guarded so the preference is written only when a channel is actually stored.
        if (mUserData.getPreviouslyWatchedChannel() != null) {
            mUserData.setPreviouslyWatchedChannel(null);  // Reset the previously watched channel field of the shared prefs
        }

        // A stored code of "0" sends the user to UserCodeActivity, and finish() takes this
        // activity off the back stack so Back does not return here. Putting the "0" literal first
        // means a null code shows the main layout rather than throwing.
        if (!"0".equals(mUserData.getUserCode())) {
            setContentView(R.layout.activity_main);
        } else {
            Intent intent = new Intent(this, UserCodeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume called");
        super.onResume();
        // Apply the selected text size
        switch (mUserData.getTextSizeSelection()) {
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
    }

    /**
     * All four error callbacks share this shape, and only the message string differs; finish()
     * means Back from the error screen does not land on this activity.
     */
    @Override
    public void onM3UFileNotFound() {
        Log.i(TAG, "onM3UFileNotFound called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.m3u_file_not_found));
        startActivity(intent);
        finish();
    }

    @Override
    public void onM3UFileEmpty() {
        Log.i(TAG, "onM3UFileEmpty called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.m3u_file_empty));
        startActivity(intent);
        finish();
    }

    @Override
    public void onInactiveUserCode() {
        Log.i(TAG, "onInactiveUserCode called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.inactive_user_code));
        startActivity(intent);
        finish();
    }

    @Override
    public void onFaultyJSONDataEncountered() {
        Log.i(TAG, "onFaultyJSONDataEncountered");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.faulty_json_data));
        startActivity(intent);
        finish();
    }
}
