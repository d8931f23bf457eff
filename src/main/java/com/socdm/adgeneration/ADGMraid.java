/*
 * Turns an ad page's mraid command into an action. parseParameters decodes a URL query into a map,
 * setMraidParameters stores one, and processCommand reads its "url" entry, so the map must be set
 * before the command runs. "open" with a url views it through ACTION_VIEW, "close" hides the ad
 * view, and anything else is only logged.
 */
package com.socdm.adgeneration;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** Carries out the mraid:// commands that an ad page sends through the medibaappsdk bridge. */
public class ADGMraid {
    private final ADG adg;
    private HashMap<String, String> parameters = new HashMap<String, String>();

    public ADGMraid(ADG adg) {
        this.adg = adg;
    }

    public static HashMap<String, String> parseParameters(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips a pair that has no '=' or starts with one. Only the first '='
                // splits, so "u=a=b" maps u to "a=b", and a repeated key keeps its last value.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setMraidParameters(HashMap<String, String> parameters) {
        // A null argument becomes an empty map, so an "open" without parameters is logged rather
        // than failing.
        this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
    }

    public void processCommand(String command, WebView webView) {
        String url = parameters.get("url");
        if (command.equals("open") && url != null) {
            adg.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (command.equals("close")) {
            adg.adgViewGone();
        } else {
            ADGLogger.w("ADG", "mraid command ignored: " + command);
        }
    }
}
