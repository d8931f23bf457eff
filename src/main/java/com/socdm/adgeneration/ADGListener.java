package com.socdm.adgeneration;

/**
 * Receives an ADG view's ad events. The caller of the library hands it in with setAdListener.
 */
public abstract class ADGListener {
    /**
     * Only onReceiveAd has to be implemented; the other callbacks do nothing unless overridden.
     */
    public abstract void onReceiveAd();

    public void onFailedToReceiveAd() {
    }

    public void onInternalBrowserOpen() {
    }

    public void onInternalBrowserClose() {
    }
}
