/*
 * Robolectric run that drives the app end to end on a 960x540 landscape TV configuration with
 * native graphics. It starts the EPG service from stubs/epgservice/data, publishes the service's
 * base URL as a system property, and registers a TV provider content provider. It then follows the
 * activity chain: main, the user code screen if main opens it, browse and playback. Each next
 * activity is built from the intent the previous one started. Every stage waits by idling the main
 * looper and saves a PNG of the window under target/. The run stops early, after saving a picture,
 * when the code is rejected or browse gives way to the error screen.
 */
package com.torlatix.epig_fireos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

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
 * browse screen shows, plays the selected channel with the EPG bar shown, and saves a picture of
 * each screen under target/.
 *   mvn -q test -Dtest=StartApp -Dusercode=DEMO1234
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        EpgServiceStandIn service = EpgServiceStandIn.start(new File("stubs/epgservice/data"));
        // Set before the first activity is built.
        System.setProperty("epg.service.url", service.getBaseUrl());
        System.out.println("EPG service stand-in at " + service.getBaseUrl());
        // Registered under TvContract.AUTHORITY, so content resolver calls for that authority
        // reach TvProviderStandIn.
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When main did not start the code screen, main itself is used as the browse activity
        // below.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(UserCodeActivity.class.getName())) {
            UserCodeActivity codeScreen = Robolectric.buildActivity(UserCodeActivity.class, next).setup().get();
            ((EditText) codeScreen.findViewById(R.id.et_enter_user_code))
                    .setText(System.getProperty("usercode", ""));
            save(codeScreen, "start-1-user-code.png");
            codeScreen.findViewById(R.id.btn_submit_user_code).performClick();
            TextView error = codeScreen.findViewById(R.id.user_code_error_message);
            // Waits for one of two outcomes: the screen finishing (code accepted) or the error
            // message appearing. waitFor gives up silently, so neither may hold afterwards.
            waitFor(() -> codeScreen.isFinishing() || error.getVisibility() == View.VISIBLE);
            if (!codeScreen.isFinishing()) {
                save(codeScreen, "start-1-user-code.png");
                System.out.println("User code screen: " + error.getText());
                return;
            }
            // A fresh MainActivity, built from the intent the accepted code screen started.
            main = Robolectric.buildActivity(MainActivity.class, shadowOf(codeScreen).getNextStartedActivity())
                    .setup().get();
        }

        Activity browse = main;
        MainFragment fragment = (MainFragment) browse.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Browse is ready once its adapter holds rows; if browse finishes instead, it has started
        // the error screen that is built below.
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
            // Divider rows have no header item, so a separator is printed for them.
            System.out.println(row instanceof DividerRow ? "  ----" : "  " + row.getHeaderItem().getName());
        }
        // Lets loading and animations settle before the picture is taken.
        idle(3000);
        save(browse, "start-2-browse.png");

        // A click on the selected card plays it. The device's part: the media decoder knows the
        // stream (Robolectric's MediaPlayer shadow) and the video surface is created.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 500));
        // Clicks the card at adapter position 0 in each grid page currently among the browse
        // fragment's children.
        for (android.app.Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (page instanceof EPiGGridFragment) {
                VerticalGridView grid = page.getView().findViewById(R.id.browse_grid);
                ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();
            }
        }
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
                shadowOf(browse).getNextStartedActivity()).setup().get();
        // Under Robolectric the SurfaceView never creates a surface on its own, so surfaceCreated
        // is called by hand on every registered callback, including the fragment's forwarder.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(playback.frag.mVideoSurface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(() -> playback.frag.playerAdapter.isPlaying());
        // Sends only the key-up of DPAD_CENTER to the activity.
        playback.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        System.out.println("Playing " + playback.getIntent().getStringExtra("streamUrl") + " with the EPG bar shown");
        save(playback, "start-3-playback.png");
    }

    private static void idle(long ms) throws InterruptedException {
        // Each 50 ms step advances the looper clock by 16 ms and sleeps 34 ms of real time so
        // background threads can progress. Example: idle(3000) runs 60 steps, about 0.96 s of
        // looper time and 2 s of sleep.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            Thread.sleep(34);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds; idle(20) is a single step, so the wait is capped near 50 s of real
        // time. It returns without failing when the condition never holds.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle(20);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and drawing finish before the decor view is read.
        idle(500);
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view has zero width or height, for example when
        // it was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name);
    }
}
