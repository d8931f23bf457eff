package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v3's Tracker. Fields set here stay on the tracker for later hits;
 * send merges them into the hit and writes it to the log in place of the analytics server.
 */
public class Tracker {
    static final String TAG = "GAv3";
    private final Map<String, String> fields = new TreeMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged = new TreeMap<String, String>(fields);
        merged.putAll(hit);
        Log.d(TAG, "send " + merged);
    }
}
