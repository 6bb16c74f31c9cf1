package com.torlatix.epig_fireos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import epgservice.EpgServiceStandIn;
import tvprovider.TvProviderStandIn;

/**
 * The start: does the host's part only. It starts the EPG service stand-in, points the app at it,
 * registers the TV provider stand-in (home-screen channels),
 * launches the app on a TV-sized screen, enters the user code given as -Dusercode, prints what the
 * browse screen shows and saves a picture of each screen under target/.
 *   mvn -q test -Dtest=StartApp -Dusercode=DEMO1234
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        EpgServiceStandIn service = EpgServiceStandIn.start(new File("stubs/epgservice/data"));
        System.setProperty("epg.service.url", service.getBaseUrl());
        System.out.println("EPG service stand-in at " + service.getBaseUrl());
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(UserCodeActivity.class.getName())) {
            UserCodeActivity codeScreen = Robolectric.buildActivity(UserCodeActivity.class, next).setup().get();
            ((EditText) codeScreen.findViewById(R.id.et_enter_user_code))
                    .setText(System.getProperty("usercode", ""));
            save(codeScreen, "start-1-user-code.png");
            codeScreen.findViewById(R.id.btn_submit_user_code).performClick();
            TextView error = codeScreen.findViewById(R.id.user_code_error_message);
            waitFor(() -> codeScreen.isFinishing() || error.getVisibility() == View.VISIBLE);
            if (!codeScreen.isFinishing()) {
                save(codeScreen, "start-1-user-code.png");
                System.out.println("User code screen: " + error.getText());
                return;
            }
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(codeScreen).getNextStartedActivity())
                    .setup().get();
        }

        Activity browse = main;
        MainFragment fragment = (MainFragment) browse.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitFor(() -> browse.isFinishing() || (fragment.getAdapter() != null && fragment.getAdapter().size() > 0));
        if (browse.isFinishing()) {
            Activity error = Robolectric.buildActivity(BrowseErrorActivity.class,
                    shadowOf(browse).getNextStartedActivity()).setup().get();
            save(error, "start-2-error.png");
            System.out.println("Error screen: " + ((TextView) error.findViewById(R.id.error_message)).getText());
            return;
        }
        for (int i = 0; i < fragment.getAdapter().size(); i++) {
            Row row = (Row) fragment.getAdapter().get(i);
            System.out.println(row instanceof DividerRow ? "  ----" : "  " + row.getHeaderItem().getName());
        }
        idle(3000);
        save(browse, "start-2-browse.png");
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            Thread.sleep(34);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle(20);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        idle(500);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name);
    }
}
