/*
 * Sends warnings straight to Android's Log.w with the given tag and message.
 */
package com.socdm.adgeneration;

import android.util.Log;

public class ADGLogger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
