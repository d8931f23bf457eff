package com.socdm.adgeneration;

import android.content.Context;
import android.webkit.CookieManager;

public class ADGUtils {
    /** The WebView cookie store that the ad pages use. */
    public static class Cookies {
        public static void init(Context context) {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        public static void stopSync() {
            // Writes the cookies held in memory to persistent storage.
            CookieManager.getInstance().flush();
        }
    }
}
