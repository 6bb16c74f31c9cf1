/*
 * Checks MainActivity's first start when there is no saved user code: it must hand over to
 * UserCodeActivity and finish itself.
 */
package com.torlatix.epig_fireos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test here begins from freshApp with no user code.
        TestSupport.freshApp(null);
    }

    /** With no saved user code the start opens the user code screen and finishes. */
    @Test
    public void startWithoutUserCodeOpensUserCodeScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Robolectric launches nothing, so the started intent is read from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
