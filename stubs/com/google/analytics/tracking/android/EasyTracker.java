package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics v3's EasyTracker: one tracker per app, activity starts and stops logged. */
public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
