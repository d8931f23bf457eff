package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Metaps SDK's entry point. The offer wall and install report are an outside
 * service, so they only log. With no server, no reward reaches the receiver.
 */
public class Factory {
    private static final String TAG = "MetapsSDK";

    public static void initialize(Activity activity, Receiver receiver, String applicationId, int mode) {
        Log.d(TAG, "initialize " + applicationId + " mode " + mode);
    }

    public static void launchOfferWall(Activity activity, String endUserId, String scenario) {
        Log.d(TAG, "launchOfferWall for " + activity.getClass().getSimpleName());
    }

    public static void runInstallReport() {
        Log.d(TAG, "runInstallReport");
    }
}
