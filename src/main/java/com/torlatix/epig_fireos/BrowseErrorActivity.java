/*
 * Shows the error text from the launching intent's "errorMessage" extra on a simple screen. Before
 * the layout is inflated, it applies the user's saved font color as the activity theme and the
 * saved text size as the font scale, both read from UserData. If the extra is missing,
 * getStringExtra returns null and the TextView shows no text.
 */
package com.torlatix.epig_fireos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Activity that shows the error message passed in the launching intent.
 */
public class BrowseErrorActivity extends Activity {
    private static final int SPINNER_WIDTH = 100;
    private static final int SPINNER_HEIGHT = 100;
    private static final int TIMER_DELAY = 3000;
    private ErrorFragment mErrorFragment;

    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set theme based on font color selection
        switch (UserData.getInstance(getApplicationContext()).getFontColorSelection()) {
            // Each saved font-color choice maps to one theme; a value that matches no case keeps
            // the theme the activity already has.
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

        // Set text size based on text size selection
        switch (UserData.getInstance(getApplicationContext()).getTextSizeSelection()) {
            // Each saved text-size choice sets a font scale through Utilities.adjustFontScale; a
            // value that matches no case leaves the scale unchanged.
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

        // Inflated only after the theme and font scale are set, so the views pick up both.
        setContentView(R.layout.activity_browse_error);

        mTextView = (TextView) findViewById(R.id.error_message);
        mTextView.setText(getIntent().getStringExtra("errorMessage"));
    }
}
