/*
 * Wraps a single MoPubInterstitial ad: initialize builds it on the main activity and registers
 * this object as its listener, load and show post their work to the UI thread, and SDK listener
 * events are forwarded to the base class's invoke callbacks. After a dismissal the next ad is
 * preloaded 1000 ms later, and after a load failure 5000 ms later. _isLoadingDelayed keeps at most
 * one such delayed load pending. Until initialize receives a non-empty ad unit id, _interstitial
 * stays null, so the other entry points only log and return.
 */
package com.beldavel.LLMoPubManager;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Map;

class MoPubInterstitialProvider extends MoPubAdsProvider implements MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = "MoPubInterstitialProvider";

    //////////////////
    // Private Properties
    //////////////////

    private MoPubInterstitial _interstitial;

    /**
     * True while a delayed load is posted but has not yet run, so repeated failures or dismissals
     * queue only one pending reload.
     */
    private boolean _isLoadingDelayed = false;

    private boolean _isClicked = false;

    //////////////////
    // Constants
    //////////////////

    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE = 1000;
    /**
     * Milliseconds to wait before retrying after a failed load, longer than the 1000 ms used after
     * a dismissal.
     */
    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000;

    //////////////////
    // Constructors
    //////////////////

    public MoPubInterstitialProvider() {
        // Passes 2 to the MoPubAdsProvider constructor, while the rewarded video provider passes
        // 1.
        super(2);
    }

    //////////////////
    // Private functions
    //////////////////

    private boolean assertProviderAvailable() {
        // _interstitial is null when initialize was never called or was given a null or empty ad
        // unit id.
        if (_interstitial == null) {
            Log.d(TAG, "ads provider is not available for use.");
            return false;
        }
        return true;
    }

    //////////////////
    // Public functions
    //////////////////

    void initialize(
            @Nullable String  adUnitId,
            @Nullable Map<String, Object> localExtras) {

        // Returning here leaves _interstitial null, so later calls log and do nothing.
        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.e(TAG, "adUnitId is null or empty.");
            return;
        }

        _interstitial = new MoPubInterstitial(MoPubUtils.getMainActivity(), adUnitId);
        // The listener is attached before any load can run, so no load callback is missed.
        _interstitial.setInterstitialAdListener(this);
        _interstitial.setLocalExtras(localExtras);
    }

    public boolean isAvailable() {
        if (!assertProviderAvailable()) return false;

        // This is true only once an ad has loaded and is ready to show.
        return _interstitial.isReady();
    }

    public void load() {

        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The checks run inside the posted runnable, so they see the state on the UI
                // thread at the moment it runs.
                if (!assertProviderAvailable()) return;

                // An ad that is already ready is not reloaded, and no requested callback fires.
                if (_interstitial.isReady()) return;

                invokeAdRequestedCallback();
                _interstitial.load();
            }
        });
    }

    public void load(int delay) {
        if (!assertProviderAvailable()) return;

        if (_interstitial.isReady()) return;

        // A delay of zero or less skips the Handler and loads at once.
        if (delay <= 0) {load(); return;}

        if (!_isLoadingDelayed) {
            _isLoadingDelayed = true;

            // The no-argument Handler posts to the calling thread's Looper, which here is the
            // thread running the listener callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before load() so that a failure of this load can
                    // schedule another retry.
                    _isLoadingDelayed = false;
                    load();
                }
            }, delay);
        }
    }

    //////////////////
    // MoPubInterstitial.InterstitialAdListener delegate functions
    //////////////////

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d(TAG, "onInterstitialClicked: ");

        _isClicked = true;
        invokeAdClickedCallback();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d(TAG, "onInterstitialDismissed: ");

        // delay 1 second before preload the next add.
        load(DEFAULT_DELAY_AFTER_SHOW_COMPLETE);
        // The hide is reported with code 1 after every dismissal, with no distinction between
        // watched and skipped.
        invokeAdHideCallback(1);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.d(TAG, "onInterstitialFailed: error code = " + errorCode.toString());

        // A failure is reported with 0 and the error code's text, while a success in
        // onInterstitialLoaded is reported with 1 alone.
        invokeAdLoadCallback(0, errorCode.toString());

        // delay 5 seconds before preload the next add.
        load(DEFAULT_DELAY_AFTER_LOADING_FAILED);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d(TAG, "onInterstitialLoaded: ");

        invokeAdLoadCallback(1);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d(TAG, "onInterstitialShown: ");

        invokeAdShowCallback(1);
    }

    //////////////////
    // AdPlayer functions
    //////////////////

    public void show() {
        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!assertProviderAvailable()) return;

                // A show without a ready ad is silently ignored, so callers can check isAvailable
                // first.
                if (!_interstitial.isReady()) return;

                // Resets the click flag for this display, and onInterstitialClicked sets it again.
                _isClicked = false;
                _interstitial.show();
            }
        });
    }
}
