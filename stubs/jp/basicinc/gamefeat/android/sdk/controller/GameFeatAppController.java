package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.util.Log;

/** Stand-in for the GameFeat SDK: the offer wall is an outside service, so showing it only logs. */
public class GameFeatAppController {
    public static void show(Context context) {
        Log.d("GameFeat", "show offer wall for " + context.getClass().getSimpleName());
    }
}
