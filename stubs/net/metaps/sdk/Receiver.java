package net.metaps.sdk;

/** Stand-in for the Metaps SDK's reward receiver, which the app hands to Factory.initialize. */
public interface Receiver {
    boolean retrieve(int currencyAmount, Offer offer);

    boolean finalizeOnError(Offer offer);
}
