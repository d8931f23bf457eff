package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/** Stand-in for nend's icon ad row: a solid placeholder, in another colour than the banner, that fetches no icons. */
public class NendAdIconLayout extends NendAdView {
    private final int iconCount;
    private boolean titleVisible = true;
    private boolean iconSpaceEnabled;

    public NendAdIconLayout(Context context, int spotId, String apiKey, int iconCount) {
        super(context, spotId, apiKey);
        this.iconCount = iconCount;
        setBackgroundColor(Color.MAGENTA);
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setIconSpaceEnabled(boolean iconSpaceEnabled) {
        this.iconSpaceEnabled = iconSpaceEnabled;
    }

    @Override
    public void loadAd() {
        Log.d(TAG, "loadAd icons " + spotId + " count " + iconCount + " title " + titleVisible + " space " + iconSpaceEnabled);
    }
}
