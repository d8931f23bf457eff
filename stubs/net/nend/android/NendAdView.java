package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/** Stand-in for nend's banner view: a solid placeholder that fetches no ad. */
public class NendAdView extends View {
    static final String TAG = "nend";
    final int spotId;

    /**
     * Unlike nend, apiKey goes unused.
     */
    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        setBackgroundColor(Color.BLUE);
    }

    public void loadAd() {
        Log.d(TAG, "loadAd banner " + spotId);
    }
}
