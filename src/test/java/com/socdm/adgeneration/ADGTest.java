/*
 * Robolectric tests of the ADG ad view. Each test gets an activity holding an ADG for location
 * 10723, with a listener that only counts callbacks, and the ad is stopped afterwards. start,
 * callBridge and failLoad drive the view the way a load, the page's script or a network error
 * would. The asserts then read back the URL last loaded into the current web view, the started
 * intents and the counters.
 */
package com.socdm.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADGTest {
    /**
     * The exact request start must load for location 10723; the location-free case expects the
     * same URL with only "&id=10723" removed.
     */
    private static final String REQUEST = "https://ad-server.example/adsv/v1?posall=SSPLOC&id=10723"
            + "&sdktype=1&sdkver=1.2.0&appname=EscapeHaikou&appbundle=jp.ixratra.escape.haikou&appver=1.0";
    private static final String PRIVACY = "http://privacy.example/sp/privacy/index.html";
    private Activity activity;
    private ADG adg;
    private int received;
    /**
     * The looper that onReceiveAd ran on, checked against the main looper after a call made from
     * another thread.
     */
    private Looper receivedOn;
    private int failed;
    private int browserOpened;

    @Before
    public void putAdIntoActivity() {
        // INTERNET is granted here because the permission test takes it away and then expects
        // nothing to load.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adg = new ADG(activity);
        adg.setLocationId("10723");
        adg.setAdListener(new ADGListener() {
            public void onReceiveAd() {
                received++;
                receivedOn = Looper.myLooper();
            }

            public void onFailedToReceiveAd() {
                failed++;
            }

            public void onInternalBrowserOpen() {
                browserOpened++;
            }
        });
        activity.setContentView(adg);
    }

    @After
    public void stopAd() {
        adg.stop();
    }

    private String start() {
        adg.start();
        // Robolectric's shadow reports the last URL given to loadUrl, or null when nothing was
        // loaded.
        return shadowOf(adg.getCurrentWebView()).getLastLoadedUrl();
    }

    // The page's script reaches the bridge on the web view's own thread, not the UI thread.
    private void callBridge(String name, Object... args) throws Exception {
        Object bridge = shadowOf(adg.getCurrentWebView()).getJavascriptInterface("medibaappsdk");
        // Every declared method with this name is invoked with the same arguments, so the name
        // must pick out the wanted bridge method.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Thread bridgeThread = new Thread(() -> {
                    try {
                        method.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                bridgeThread.start();
                // join makes sure the bridge call has finished, and anything it posted is queued,
                // before the main looper is idled.
                bridgeThread.join();
            }
        }
        // Runs what the bridge posted to the UI thread, so listener calls and view changes are
        // visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String failLoad() {
        WebView current = adg.getCurrentWebView();
        // Loading about:blank first means the returned URL stays about:blank unless the error
        // handler loads the request again.
        current.loadUrl("about:blank");
        shadowOf(current).getWebViewClient().onReceivedError(current, WebViewClient.ERROR_CONNECT, "offline", REQUEST);
        return shadowOf(current).getLastLoadedUrl();
    }

    private void assertViewed(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void startRequestsAnAdForTheLocation() {
        WebView first = adg.getCurrentWebView();
        assertEquals(REQUEST, start());
        // start reuses the existing web view, and the ADG view then has two children.
        assertSame(first, adg.getCurrentWebView());
        assertEquals(2, adg.getChildCount());
        adg.setLocationId(null);
        // A null location drops the id parameter itself rather than sending an empty one.
        assertEquals(REQUEST.replace("&id=10723", ""), start());
    }

    @Test
    public void withoutInternetPermissionNothingLoads() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertNull(start());
    }

    @Test
    public void adLoadedReachesTheListener() throws Exception {
        start();
        callBridge("adLoaded");
        assertEquals(1, received);
        // The bridge was called off the main thread, yet the listener must run on the main looper.
        assertSame(Looper.getMainLooper(), receivedOn);
    }

    @Test
    public void loadErrorIsRetriedTwiceThenReported() {
        start();
        // Trace: the first and second errors each reload REQUEST with no failure reported; the
        // third leaves about:blank loaded and fires onFailedToReceiveAd once.
        for (String reloaded : new String[] {REQUEST, REQUEST, "about:blank"}) {
            assertEquals(0, failed);
            assertEquals(reloaded, failLoad());
        }
        assertEquals(1, failed);
    }

    @Test
    public void aLoadedAdStartsTheRetriesAnew() throws Exception {
        start();
        failLoad();
        failLoad();
        // After two failed loads, adLoaded clears the count, so a third error reloads again
        // instead of reporting.
        callBridge("adLoaded");
        assertEquals(REQUEST, failLoad());
        assertEquals(0, failed);
    }

    @Test
    public void linkClicksOpenTheInternalBrowserOrTheViewer() {
        start();
        WebView current = adg.getCurrentWebView();
        WebViewClient client = shadowOf(current).getWebViewClient();
        // For the privacy page the client returns true and opens ADGClickWebView with the URL in
        // its "url" extra, firing onInternalBrowserOpen; the advertiser link instead goes out as
        // ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(current, PRIVACY));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADGClickWebView.class.getName(), browser.getComponent().getClassName());
        assertEquals(PRIVACY, browser.getStringExtra("url"));
        assertEquals(1, browserOpened);
        client.shouldOverrideUrlLoading(current, "http://advertiser.example/");
        assertViewed("http://advertiser.example/");
    }

    @Test
    public void mraidOpenViewsTheUrlAndCloseHidesTheAd() throws Exception {
        start();
        // The url parameter arrives percent-encoded and must be decoded before viewing: %3A%2F%2F
        // gives "://", and %3F and %3D give "?" and "=".
        callBridge("processMadMraidCommand", "mraid://open?url=http%3A%2F%2Fadvertiser.example%2Fland%3Fa%3D1");
        assertViewed("http://advertiser.example/land?a=1");
        callBridge("processMadMraidCommand", "mraid://close");
        assertEquals(View.GONE, adg.getVisibility());
    }

    @Test
    public void mraidParametersAreDecoded() {
        Map<String, String> parameters = ADGMraid.parseParameters("url=http%3A%2F%2Fx.example%2F%3Fq%3D1&label=a+b%26c");
        assertEquals(Map.of("url", "http://x.example/?q=1", "label", "a b&c"), parameters);
    }

    @Test
    public void onlyTheFreeFrameSizeChanges() {
        // A fixed size ignores setSize and returns its own constant, keeping width 320; FREE takes
        // the new size.
        assertSame(ADG.AdFrameSize.SP, ADG.AdFrameSize.SP.setSize(1, 2));
        assertEquals(320, ADG.AdFrameSize.SP.getWidth());
        ADG.AdFrameSize.FREE.setSize(1, 2);
        assertEquals(2, ADG.AdFrameSize.FREE.getHeight());
    }

    @Test
    public void clickWebViewLoadsTheUrlExtra() {
        Intent intent = new Intent(activity, ADGClickWebView.class).putExtra("url", PRIVACY);
        Activity browser = Robolectric.buildActivity(ADGClickWebView.class, intent).setup().get();
        // The first child of the content frame is the web view given to setContentView.
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());
    }
}
