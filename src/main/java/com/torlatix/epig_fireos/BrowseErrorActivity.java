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
            case 81:
                super.setTheme(R.style.AppTheme);
                break;
            case 82:
                super.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case 83:
                super.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case 84:
                super.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case 85:
                super.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case 86:
                super.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case 87:
                super.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case 88:
                super.setTheme(R.style.AppThemeFontColorYellow);
                break;
        }

        // Set text size based on text size selection
        switch (UserData.getInstance(getApplicationContext()).getTextSizeSelection()) {
            case 51:
                Utilities.adjustFontScale(this, 1.0f);
                break;
            case 52:
                Utilities.adjustFontScale(this, 1.1f);
                break;
            case 53:
                Utilities.adjustFontScale(this, 1.2f);
                break;
        }

        setContentView(R.layout.activity_browse_error);

        mTextView = (TextView) findViewById(R.id.error_message);
        mTextView.setText(getIntent().getStringExtra("errorMessage"));
    }
}
