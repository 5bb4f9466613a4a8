/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: an ad service is
 * not rebuilt. This file only lets the app's own code build and run.
 */
package com.facebook.ads;

/**
 * The SDK's interface extends AdListener; here all six methods are declared directly.
 */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
