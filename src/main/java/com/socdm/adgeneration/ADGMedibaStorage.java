package com.socdm.adgeneration;

import android.content.Context;

/** The cookie storage for the mediba cookie domain, kept apart from ADGSOStorage's. */
public class ADGMedibaStorage extends ADGSOStorage {
    /**
     * Gets its own preferences file, because ADGSOStorage names the file after the runtime class.
     */
    public ADGMedibaStorage(Context context) {
        super(context);
    }
}
