package com.selnedex.tylive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import livesite.LiveSite;

import org.junit.After;
import org.junit.Before;

// Runs the live site's replacement in each test's own environment, so that the site and the app use the same
// security providers, and waits for the app's requests to come back.
public abstract class SiteTest {
    static final LiveSite site = new LiveSite();

    @Before
    public void startSite() throws Exception {
        site.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
