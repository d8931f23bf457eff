package com.socdm.adgeneration;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: an ad view in an activity requests an ad, and the ad page reports it loaded.
 * Run it with: mvn -q test -Dtest=AdgExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdgExample {
    @Test
    public void run() throws Exception {
        // Granted on install, since the manifest asks for them.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADG adg = new ADG(activity);
        adg.setLocationId("10723");
        adg.setAdListener(new ADGListener() {
            public void onReceiveAd() {
                System.out.println("listener: onReceiveAd");
            }
        });
        activity.setContentView(adg);
        adg.start();
        System.out.println("ad request: " + shadowOf(adg.getCurrentWebView()).getLastLoadedUrl());

        // What the ad page's script does once the ad is shown.
        Object bridge = shadowOf(adg.getCurrentWebView()).getJavascriptInterface("medibaappsdk");
        // getMethod finds public methods only, so adLoaded must be public here. ADGTest's
        // callBridge uses getDeclaredMethods instead.
        Method adLoaded = bridge.getClass().getMethod("adLoaded");
        adLoaded.setAccessible(true);
        // Invoked on the test thread itself, unlike ADGTest's separate bridge thread.
        adLoaded.invoke(bridge);
        // The bridge hands its work to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Stop the ad before the activity goes away.
        adg.stop();
    }
}
