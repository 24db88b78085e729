/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private Map<String, Object> localExtras;
    private boolean isReady = false;

    /**
     * This stub ignores the activity and shows the ad in MoPub's current activity, unlike the SDK,
     * which keeps this activity for the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public boolean isReady() {
        return isReady;
    }

    public void load() {
        // Loading always succeeds here without an ad request, unlike the SDK, which can report a
        // failed load.
        handler.post(() -> {
            isReady = true;
            listener.onInterstitialLoaded(this);
        });
    }

    /** Shows the ad in the SDK's current activity; it fails while there is none. */
    public boolean show() {
        Activity activity = MoPub.getActivity();
        if (!isReady) {
            return false;
        }
        if (activity == null) {
            listener.onInterstitialFailed(this, MoPubErrorCode.NO_ACTIVITY);
            return false;
        }
        isReady = false;
        AdPlaceholder.showFullscreen(activity, AdPlaceholder.INTERSTITIAL_COLOR,
                () -> {
                    listener.onInterstitialShown(this);
                    ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, "Fullscreen"));
                },
                () -> listener.onInterstitialClicked(this),
                () -> listener.onInterstitialDismissed(this));
        return true;
    }
}
