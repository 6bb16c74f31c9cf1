/*
 * Robolectric tests of the user-code entry screen. Each test starts from a fresh app with no saved
 * code, types a code, clicks submit, and checks the error text, the code saved in `UserData` and
 * the next started activity.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCodeActivityTest {

    private UserCodeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp(null);
        mActivity = Robolectric.buildActivity(UserCodeActivity.class).setup().get();
    }

    /**
     * Fills the code field and clicks submit, as a user would.
     */
    private void submit(String code) {
        ((EditText) mActivity.findViewById(R.id.et_enter_user_code)).setText(code);
        mActivity.findViewById(R.id.btn_submit_user_code).performClick();
    }

    private TextView errorMessage() {
        return mActivity.findViewById(R.id.user_code_error_message);
    }

    /** A known code is saved and the browse screen opens. */
    @Test
    public void knownCodeIsSavedAndMainActivityOpens() throws Exception {
        submit("DEMO1234");
        // Acceptance is marked by the screen finishing, so `waitFor` drives the looper until it
        // does.
        TestSupport.waitFor(() -> mActivity.isFinishing());

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DEMO1234", UserData.getInstance(mActivity).getUserCode());
    }

    @Test
    public void shortCodeShowsLengthMessageAndSendsNothing() {
        // Seven characters are rejected at once with the length message, so no wait is needed.
        submit("DEMO123");

        assertEquals(View.VISIBLE, errorMessage().getVisibility());
        assertEquals(mActivity.getString(R.string.user_code_length), errorMessage().getText().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /** An unknown code, and a server error, show their message; the code is not saved. */
    @Test
    public void rejectedCodeShowsMessageAndIsNotSaved() throws Exception {
        // Each code is paired by index with its message: UNKNOWN9 with not found, BROKEN00 with
        // not checked.
        String[] codes = {"UNKNOWN9", "BROKEN00"};
        int[] messages = {R.string.user_code_not_found, R.string.user_code_not_checked};
        for (int i = 0; i < codes.length; i++) {
            String message = mActivity.getString(messages[i]);
            submit(codes[i]);
            TestSupport.waitFor(() -> errorMessage().getText().toString().equals(message));

            assertEquals(View.VISIBLE, errorMessage().getVisibility());
            // "0" is the code `UserData` returns when nothing has been saved since
            // `freshApp(null)`.
            assertEquals("0", UserData.getInstance(mActivity).getUserCode());
            assertNull(shadowOf(mActivity).getNextStartedActivity());
        }
    }
}
