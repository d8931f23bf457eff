package com.socdm.adgeneration;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

/**
 * Keeps a URL's WebView cookies in SharedPreferences after an ad loads and puts them back before
 * the next load.
 */
public class ADGSOStorage {
    private final SharedPreferences preferences;

    public ADGSOStorage(Context context) {
        // The file is named after getClass(), so each subclass keeps its cookies apart from the
        // others.
        preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    public void save(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            // commit writes synchronously, so the cookies are stored before save returns.
            preferences.edit().putString(url, cookies).commit();
        }
    }

    public void sync(String url) {
        String cookies = preferences.getString(url, null);
        if (cookies != null) {
            // getCookie joins cookies with "; ", so they are split on that and set back one at a
            // time.
            for (String cookie : cookies.split("; ")) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
    }
}
