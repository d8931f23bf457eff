/*
 * Shows rotating web-based banner ads in a FrameLayout, using two WebViews as a double buffer: one
 * is shown while the other loads the next ad. start() or the window becoming visible loads into
 * the current view. The page reports success through a JavaScript bridge, which sets adStatus and
 * may ask for rotation, while a 5-second check timer, page errors and "404" titles lead to
 * handleAdFailure, which retries twice before telling the listener. Rotation uses two timers: one
 * preloads the hidden view before the other swaps visibility and reschedules. Timer work is posted
 * to the handler, so views are touched on the thread that built this view.
 */
package com.socdm.adgeneration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ADG extends FrameLayout {

    /**
     * Static, so shared by every ADG instance; each initWebViews call replaces both objects.
     */
    protected static ADGSOStorage soStorage;
    protected static ADGMedibaStorage medibaStorage;

    /**
     * 1 once the page has called adLoaded, 0 after start, a failure or no network; the check timer
     * treats anything but 1 as a failure.
     */
    int adStatus;
    private boolean hasInternetPermission;
    private boolean hasNetworkStatePermission;
    /**
     * Index into webViews of the view being shown; visibleIndex is the one being loaded, which
     * differs from it only while a rotation preload is running.
     */
    int currentIndex;
    boolean rotationEnabled;
    protected Context context;
    protected WebView[] webViews;
    protected ADGListener listener;
    private ADGMraid mraid;
    private String locationId;
    /**
     * Last clamped rotation period, reused by startRotation to reschedule after each swap.
     */
    private int rotationInterval;
    /**
     * Lead time: the next ad starts loading this many milliseconds before the swap.
     */
    private int defaultInterval = 5 * 1000;
    /**
     * Set when the internal browser activity is launched, so the next window-visible event can
     * report its close once.
     */
    private boolean browserOpened;
    int visibleIndex;
    protected AdFrameSize frameSize = AdFrameSize.SP;
    /**
     * Created on the constructing thread's looper; timer and JavaScript callbacks post here so
     * views are only touched on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Counts retries since the last successful load; reset only by adLoaded.
     */
    private int failureCount;
    private int backgroundColor = 0;
    private Timer loadTimer = null;
    private Timer rotationTimer = null;
    private Timer checkTimer = null;

    public ADG(Context context) {
        super(context);

        this.currentIndex = 0;
        this.rotationEnabled = true;
        this.browserOpened = false;
        this.visibleIndex = 0;
        this.context = context;

        // Slot 0 is created now and visible; slot 1 is created later by start or by the first
        // rotation.
        webViews = new WebView[2];

        initWebViews(true);

    }

    /**
     * Builds the query string for the ad request.
     */
    private String getRequestParams(Context context) {
        // Stays null if any lookup or encoding step throws.
        String ret = null;

        try {
            String[] keys = {
                    "posall",
                    "id",
                    "sdktype",
                    "sdkver",
                    "appname",
                    "appbundle",
                    "appver",
            };
            // Parallel to keys; any null or empty value makes appendParam drop that key, e.g. an
            // unset location id leaves out "id".
            String[] values = new String[keys.length];

            values[0] = "SSPLOC";
            values[1] = getLocationId();
            values[2] = "1";
            values[3] = "1.2.0";

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo
                    (context.getPackageName(), 0);

            String appname = packageManager.getApplicationLabel(
                    context.getApplicationInfo()).toString();
            // The label and package name are URL-encoded because they may hold spaces or non-ASCII
            // text; versionName is appended as is.
            values[4] = URLEncoder.encode(appname, "utf-8");
            values[5] = URLEncoder.encode(context.getPackageName(), "utf-8");
            values[6] = packageInfo.versionName;

            // Example: id "123" gives "?posall=SSPLOC&id=123&sdktype=1&sdkver=1.2.0&appname=..."
            // with the app values following.
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < keys.length; j++) {
                ADG.appendParam(builder, keys[j], values[j]);
            }
            ret = builder.toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Without the network-state permission the load is skipped but no failure is reported; with it
     * and no connection, the failure path runs only when the target is the shown view.
     */
    private void loadAd(WebView webview) {
        boolean load = true;

        if (!hasInternetPermission) {
            ADGLogger
                    .w("ADG", "INTERNET Permission missing in manifest");
            load = false;
        }

        if (!hasNetworkStatePermission) {
            ADGLogger
                    .w("ADG", "ACCESS_NETWORK_STATE Permission missing in manifest");
            load = false;
        }

        if (hasNetworkStatePermission) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean networkUp = activeNetwork != null && activeNetwork.isConnected();
            if (networkUp) {
                adgViewVisible();
            } else {
                // handleAdFailure may call loadAd again, so this recursion is bounded only by
                // failureCount reaching 2.
                adStatus = 0;
                if (visibleIndex == currentIndex) {
                    handleAdFailure();
                }
            }

            if (!networkUp) {
                ADGLogger.w("ADG", "Need network connect");
                load = false;
            }
        }

        if (load && webview != null) {
            // Storage is synced before the request, and saved again in adLoaded after a success.
            ADG.soStorage.sync("https://ad-server.example/adsv/v1");
            ADG.medibaStorage.sync("http://ad-cookie.example");
            String url = "https://ad-server.example/adsv/v1" + getRequestParams(context);
            webview.loadUrl(url);

            // Only one check timer exists at a time; a new load always cancels the previous check.
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            // Preloads into the hidden view get no check, so a failed preload is noticed only once
            // it becomes current.
            if (webview == getCurrentWebView()) {
                checkTimer = new Timer();
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                Log.d("ADG", "adCheckTask");
                                if (adStatus != 1) {
                                    Log.i("ADG", "adStatus!=1");
                                    handleAdFailure();
                                }
                            }
                        });
                    }
                }, 5000);
            }
        }
    }

    /**
     * The first appended pair gets "?" and each later one "&", so the builder must start empty.
     */
    private static void appendParam(StringBuilder query,
                                    final String key, String value) {
        if (value == null || value.length() <= 0) {
            return;
        }

        try {
            String delimit = (query.length() == 0) ? "?" : "&";
            query.append(delimit).append(key).append("=").append(value);
        } catch (Exception e) {
            Log.e("ADG",
                    "exception caught in ADG extend_request_param."
                            + e.getMessage());
        }
    }

    /**
     * Called with true for slot 0 and false for slot 1; each call also rereads both permissions
     * and replaces the static storage objects.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebViews(boolean visible) {
        this.setBackgroundColor(backgroundColor);
        hasInternetPermission = context.checkCallingOrSelfPermission(
                "android.permission.INTERNET") != PackageManager.PERMISSION_DENIED;
        hasNetworkStatePermission = context
                .checkCallingOrSelfPermission(
                        "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED;

        WebView webView = new WebView(context);
        webView.setBackgroundColor(backgroundColor);
        webView.setLayoutParams(new LayoutParams(dpToPx(this.frameSize.getWidth()),
                dpToPx(this.frameSize.getHeight())));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // JavaScript must be on for the page to reach the bridge registered below under
        // "medibaappsdk".
        webView.clearCache(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ADGWebViewClient());
        webView.setWebChromeClient(new ADGWebChromeClient());
        webView.addJavascriptInterface(new AndroidBridge(),
                "medibaappsdk");

        addView(webView);
        if (visible)
            webView.setVisibility(View.VISIBLE);
        else
            webView.setVisibility(View.GONE);
        // A second call with the same flag replaces the reference, but the earlier view stays
        // added to the layout.
        webViews[visible ? 0 : 1] = webView;

        ADGUtils.Cookies.init(context);
        ADG.soStorage = new ADGSOStorage(context);
        ADG.medibaStorage = new ADGMedibaStorage(context);
    }

    /**
     * Its methods are invoked by the page on a WebView background thread, so each posts its work
     * to the handler.
     */
    private class AndroidBridge {
        private ADG adg;

        private AndroidBridge() {
            this.adg = ADG.this;
        }

        @JavascriptInterface
        public void adLoaded() {
            adg.handler.post(new Runnable() {
            public void run() {
            // Marks success so the pending check timer and handleAdFailure no longer treat this
            // load as failed.
            adg.adStatus = 1;
            adg.failureCount = 0;
            if (adg.listener != null) {
                adg.listener.onReceiveAd();
            }
            if (adg.checkTimer != null) {
                adg.checkTimer.cancel();
                adg.checkTimer = null;
            }

            ADG.soStorage.save("https://ad-server.example/adsv/v1");
            ADG.medibaStorage.save("http://ad-cookie.example");
            }});
        }

        @JavascriptInterface
        public void enableRotation(final int milliseconds) {
            // Non-positive periods are ignored; positive ones are clamped in scheduleRotation.
            if (milliseconds <= 0)
                return;
            adg.handler.post(new Runnable() {
            public void run() {
            adg.scheduleRotation(milliseconds);
            }});
        }

        @JavascriptInterface
        public void processMadMraidCommand(final String command) {
            adg.handler.post(new Runnable() {
            public void run() {
            String commandPart = command.substring("mraid://".length());
            if (adg.mraid == null) {
                adg.mraid = new ADGMraid(adg);
            }
            HashMap<String, String> map = null;
            if (commandPart.indexOf("?") >= 0) {
                int paramIdx = commandPart.indexOf("?");
                commandPart = commandPart.substring(0, paramIdx);
                map = ADGMraid.parseParameters(command.substring(paramIdx + "mraid://".length() + 1));
            }
            // A command without "?" passes a null map, clearing any earlier parameters.
            adg.mraid.setMraidParameters(map);
            // Commands always act on the shown view, not on a view being preloaded.
            adg.mraid.processCommand(commandPart, adg.webViews[adg.currentIndex]);
            }});
        }
    }

    private class ADGWebViewClient extends WebViewClient {
        private ADG adg;

        private ADGWebViewClient() {
            this.adg = ADG.this;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The page title is the only signal of an empty campaign: any title containing "404"
            // counts as no ad.
            boolean isNoCampaign = false;
            String title = webView.getTitle();
            if (title != null) {
                if (title.indexOf("404") != -1)
                    isNoCampaign = true;
            }
            if (isNoCampaign) {
                adg.adStatus = 0;
                adg.adgViewGone();
                // Errors in the hidden preload view hide this layout but do not trigger retries.
                if (webView == adg.getCurrentWebView()) {
                    adg.handleAdFailure();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            adg.adStatus = 0;
            adg.adgViewGone();
            if (view == adg.getCurrentWebView()) {
                adg.handleAdFailure();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslHandler, SslError sslError) {
            // Any SSL error cancels the load, which then goes through the error path like other
            // load failures.
            sslHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returns true for every URL, so ad web views never navigate themselves; clicks always
            // leave through an Intent.
            if (URLUtil.isValidUrl(url)) {
                // These two pages open in the app's own ADGClickWebView activity, and the listener
                // is told it opened.
                if (url.equals("http://privacy.example/sp/privacy/index.html")
                        || url.equals("http://optout.example/optout/")) {
                    adg.browserOpened = true;
                    Intent intent = new Intent(adg.context,
                            ADGClickWebView.class);
                    intent.putExtra("url", url);
                    if (adg.listener != null) {
                        adg.listener.onInternalBrowserOpen();
                    }
                    adg.context.startActivity(intent);
                    webView.stopLoading();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    adg.context.startActivity(intent);
                    webView.stopLoading();
                }
                // Pop-up views made by onCreateWindow are not in webViews and are destroyed once
                // their URL has been handed off.
                if (!webView.equals(adg.webViews[0]) && !webView.equals(adg.webViews[1])) {
                    webView.destroy();
                }
            }
            return true;
        }
    }

    private class ADGWebChromeClient extends WebChromeClient {
        private ADG adg;

        private ADGWebChromeClient() {
            this.adg = ADG.this;
        }

        @SuppressLint("NewApi")
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d("ADG", cm.message() + " -- From line "
                    + cm.lineNumber() + " of " + cm.sourceId());
            // Returning true marks the message handled after logging it.
            return true;
        }

        /**
         * for open new window on WebView
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {

            // The throwaway view gets this client so the pop-up's first URL reaches
            // shouldOverrideUrlLoading and opens outside the ad.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(adg.new ADGWebViewClient());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            boolean returnValue = super.onCreateWindow(view, dialog,
                    userGesture, resultMsg);
            // on Android 4.4 always report the window as created.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                returnValue = true;
            }
            return returnValue;
        }
    }

    /**
     * Runs only when rotationEnabled is true and clears it, so repeated enableRotation calls
     * during one cycle are ignored until the swap sets it back.
     */
    private void scheduleRotation(int milliseconds) {
        if (!rotationEnabled) {
            return;
        }
        rotationEnabled = false;
        // Clamps the period to 15 to 60 seconds: 8000 becomes 15000, 90000 becomes 60000, and
        // 30000 stays as is.
        if (milliseconds > 0 && milliseconds <= 15000)
            milliseconds = 15000;
        else if (milliseconds >= 60000) {
            milliseconds = 60000;
        }
        rotationInterval = milliseconds;
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }

        rotationTimer = new Timer();
        // With 20000 ms the preload fires at 15000 and the swap at 20000, giving the next ad
        // defaultInterval to load.
        int waitTime = milliseconds - defaultInterval;
        if (waitTime < 0) {
            waitTime = 0;
        }
        rotationTimer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       handler.post(new Runnable() {
                                           public void run() {
                                               int nextIndex = (currentIndex == 0 ? 1
                                                       : 0);
                                               if (webViews[nextIndex] == null) {
                                                   // Lazily creates the hidden slot if start() was
                                                   // never called.
                                                   initWebViews(false);
                                               }
                                               visibleIndex = (currentIndex == 0 ? 1
                                                       : 0);
                                               // Loads into the hidden view; visibleIndex now
                                               // points there, so failure handling during this
                                               // window targets the preload.
                                               loadAd(webViews[visibleIndex]);
                                           }
                                       });
                                   }

                               }, waitTime

        );

        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   handler.post(new Runnable() {
                                       public void run() {
                                           // Swaps views even when the preload did not succeed.
                                           webViews[currentIndex]
                                                   .setVisibility(View.GONE);
                                           currentIndex = (currentIndex == 0 ? 1
                                                   : 0);
                                           webViews[currentIndex]
                                                   .setVisibility(View.VISIBLE);
                                           rotationEnabled = true;
                                           // Reschedules with the stored interval, so rotation
                                           // continues until stopped.
                                           startRotation();
                                       }
                                   });
                               }

                           }, milliseconds

        );

    }

    private void reloadCurrent() {
        // Points loading back at the shown view, ending any preload targeting.
        visibleIndex = currentIndex;
        loadAd(webViews[currentIndex]);

    }

    /**
     * The first two failures each retry immediately with rotation stopped; the third stops timers
     * and calls onFailedToReceiveAd, after which further failures keep notifying until adLoaded
     * resets the count.
     */
    final void handleAdFailure() {
        if (webViews[visibleIndex] != null) {
            webViews[visibleIndex].stopLoading();
        }
        if (failureCount < 2) {
            failureCount++;
            // Also clears rotationEnabled, so later enableRotation calls do nothing until stop()
            // runs.
            adRotateStop();
            if (adStatus != 1) {
                loadAd(webViews[visibleIndex]);
            }
        } else {

            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
            adRotateStop();
            if (listener != null) {
                listener.onFailedToReceiveAd();
            }
        }
    }

    protected final int dpToPx(int dp) {
        // The float result is truncated, e.g. 50 dp at density 1.5 gives 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected final WebView getCurrentWebView(){
        return webViews[currentIndex];
    }

    /**
     * Unlike stop(), this leaves the check timer and loaded pages alone and disables rotation.
     */
    public void adRotateStop() {
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        rotationEnabled = false;
    }

    public void adgViewGone() {
        if (getVisibility() != View.GONE)
            setVisibility(View.GONE);
    }

    public void adgViewVisible() {
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);
    }

    protected final void startRotation() {
        scheduleRotation(rotationInterval);
    }

    public ADGListener getAdListener() {
        return listener;
    }

    public String getLocationId() {
        return locationId;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Becoming visible always reloads the shown view; any other state blanks both views
        // through stop().
        if (visibility == VISIBLE) {
            reloadCurrent();
            if (browserOpened) {
                if (listener != null) {
                    listener.onInternalBrowserClose();
                }
                browserOpened = false;
            }
        } else {
            ADGUtils.Cookies.stopSync();
            stop();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void setAdBackGroundColor(int color) {
        backgroundColor = color;
        this.setBackgroundColor(backgroundColor);
        if (webViews[0] != null) {
            webViews[0].setBackgroundColor(backgroundColor);
        }
        if (webViews[1] != null) {
            webViews[1].setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Stores the size for views made later and resizes any that exist now.
     */
    public void setAdFrameSize(AdFrameSize size) {
        frameSize = size;
        if (webViews[0] != null) {
            webViews[0].setLayoutParams(new LayoutParams(dpToPx(size.getWidth()), dpToPx(size.getHeight())));
        }
        if (webViews[1] != null) {
            webViews[1].setLayoutParams(new LayoutParams(dpToPx(size.getWidth()), dpToPx(size.getHeight())));
        }
    }

    public void setAdListener(ADGListener l) {
        listener = l;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Resets adStatus but not failureCount or rotationEnabled; callers should set the location id
     * first because the request reads it.
     */
    public void start() {
        adStatus = 0;
        if (webViews[0] == null)
            initWebViews(true);
        if (webViews[1] == null)
            initWebViews(false);
        reloadCurrent();
    }

    public void stop() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (webViews[0] != null) {
            // Loading a blank page drops the running ad content in both views.
            webViews[0].loadUrl("about:blank");
            webViews[0].stopLoading();
        }
        if (webViews[1] != null) {
            webViews[1].loadUrl("about:blank");
            webViews[1].stopLoading();
        }

        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }

        // Re-enables rotation so the next page request to enableRotation can schedule again.
        rotationEnabled = true;
    }

    public enum AdFrameSize {
        SP(320, 50),
        TABLET(728, 90),
        LARGE(320, 100),
        RECT(300, 250),
        /**
         * FREE holds its size in the shared enum constant, so setSize changes it for every user in
         * the process.
         */
        FREE(0, 0);

        private AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        private int width;
        private int height;

        public final int getHeight() {
            return height;
        }

        public final int getWidth() {
            return width;
        }

        /**
         * Only FREE changes; on any other constant the call returns it unchanged, and existing
         * views resize only through setAdFrameSize.
         */
        public final AdFrameSize setSize(int width, int height) {
            if (this.name().equals("FREE")) {
                this.width = width;
                this.height = height;
            }
            return this;
        }
    }
}
