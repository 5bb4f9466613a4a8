/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: an ad service is
 * not rebuilt. Loading reports onAdLoaded at once; showing reports onInterstitialDisplayed, logs
 * the placement under the tag "InterstitialAd" and draws nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // This reports loaded at once without a request. The SDK loads asynchronously and may call
        // onError instead.
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        // This draws nothing and never calls onInterstitialDismissed, whereas the SDK shows a
        // full-screen ad.
        Log.i("InterstitialAd", "displayed " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }
}
