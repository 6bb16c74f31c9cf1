package com.torlatix.epig_fireos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.tv.TvContract;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import epgservice.EpgServiceStandIn;
import tvprovider.TvProviderStandIn;

/**
 * The host's part for the tests: the EPG service stand-in on a loopback port, fresh app singletons,
 * and waiting on the main looper while the app's background work finishes.
 */
final class TestSupport {

    private static EpgServiceStandIn sService;

    /**
     * Points the app at the stand-in and starts every test with no saved data. The device's media
     * decoder knows every stream: an hour long, prepared in 1 s.
     */
    static void freshApp(String userCode) throws IOException {
        Glide.tearDown();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 1000));
        if (sService == null) {
            sService = EpgServiceStandIn.start(new File("stubs/epgservice/data"));
            System.setProperty("epg.service.url", sService.getBaseUrl());
        }
        // The previous test's timer would go on broadcasting "update" into this one.
        ChannelsLab.get(RuntimeEnvironment.getApplication()).cancelTimerTask();
        UserData.instance = null;
        if (userCode != null) {
            UserData.getInstance(RuntimeEnvironment.getApplication()).setUserCode(userCode);
        }
        new ChannelsLab(RuntimeEnvironment.getApplication()).quitDataLoaderThread();
    }

    /** Registers the TV provider stand-in, as the TV's host program would provide it. */
    static void registerTvProvider() {
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }
}
