/*
 * Drives MoPub rewarded videos for one ad unit id through the static MoPubRewardedVideos API, and
 * initialize registers this object as the SDK's rewarded video listener. load and show post their
 * work to the UI thread, load(int) schedules at most one delayed reload at a time, and SDK events
 * are forwarded to the base class callbacks. Each show resets the per-show flags.
 * onRewardedVideoStarted then sets _isShowing, onRewardedVideoCompleted sets _isWatched, and
 * onRewardedVideoClosed reads both to choose the hide result. Nothing works until initialize
 * receives a non-empty ad unit id.
 */
package com.beldavel.LLMoPubManager;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Map;
import java.util.Set;

class MoPubRewardedVideoProvider extends MoPubAdsProvider implements MoPubRewardedVideoListener {

    private static final String TAG = "MoPubRewardedVideoProvider";

    //////////////////
    // Private Properties
    //////////////////

    @NonNull
    private String _adUnitId = "";

    /**
     * Set only in initialize, after the ad unit id passes validation, and never reset to false.
     */
    private boolean _isProviderAvailable = false;

    private boolean _isLoadingDelayed = false;

    /**
     * True once the SDK reports completion for the current show, and it decides the code passed to
     * invokeAdHideCallback on close.
     */
    private boolean _isWatched = false;

    private boolean _isClicked = false;

    /**
     * Set on start and cleared on close or on a playback error, so a close that follows no start
     * reports no hide.
     */
    private boolean _isShowing = false;

    //////////////////
    // Constants
    //////////////////

    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE = 1000;
    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000;

    //////////////////
    // Constructors
    //////////////////

    public MoPubRewardedVideoProvider() {
        // Passes 1 to the MoPubAdsProvider constructor, while the interstitial provider passes 2.
        super(1);
    }

    ///////////////
    // Private functions
    ///////////////

    private boolean assertProviderAvailable() {
        if (_isProviderAvailable)
            return true;
        else {
            Log.d(TAG, "ads provider is not available for use.");
            return false;
        }
    }

    /////////////
    // Public functions
    /////////////

    void initialize(
            @Nullable String adUnitId,
            @Nullable Map<String, Object> localExtras) {

        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.e(TAG, "adUnitId is null or empty.");
            return;
        }

        _isProviderAvailable = true;
        _adUnitId = adUnitId;

        // The listener is set through a static SDK method, and the callbacks below do not compare
        // their adUnitId argument with _adUnitId.
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    public boolean isAvailable() {
        if (!assertProviderAvailable()) return false;

        return MoPubRewardedVideos.hasRewardedVideo(_adUnitId);
    }

    public void load() {

        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!assertProviderAvailable()) return;

                // A video that is already loaded for this unit is not requested again, and no
                // requested callback fires.
                if (MoPubRewardedVideos.hasRewardedVideo(_adUnitId)) return;

                invokeAdRequestedCallback();
                MoPubRewardedVideos.loadRewardedVideo(_adUnitId);
            }
        });
    }

    public void load(int delay) {
        if (!assertProviderAvailable()) return;

        if (MoPubRewardedVideos.hasRewardedVideo(_adUnitId)) return;

        // A delay of zero or less skips the Handler and loads at once.
        if (delay <= 0) {load(); return;}

        // Only one delayed reload can be pending, so failures in a row do not stack up retries.
        if (!_isLoadingDelayed) {
            _isLoadingDelayed = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before load() so that a failure of this load can post
                    // another retry.
                    _isLoadingDelayed = false;
                    load();
                }
            }, delay);
        }
    }

    //////////////////
    // MoPubRewardedVideoListener delegate functions
    //////////////////

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoClicked: ");

        _isClicked = true;
        invokeAdClickedCallback();
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoClosed: ");

        // _isShowing is read and cleared first, so a second close event for the same show reports
        // no second hide.
        boolean wasShowing = _isShowing;
        _isShowing = false;

        // delay 1 second before preload the next add.
        load(DEFAULT_DELAY_AFTER_SHOW_COMPLETE);
        // If the video completed and was then closed, this reports hide(1, ""). If it was closed
        // before completion, it reports hide(2, "Not fully watched"). With no start, nothing is
        // reported.
        if (wasShowing)
            invokeAdHideCallback(_isWatched ? 1 : 2, _isWatched ? "" : "Not fully watched");
    }

    @Override
    public void onRewardedVideoCompleted(
            @NonNull Set<String> adUnitIds,
            @NonNull MoPubReward reward) {

        Log.d(TAG, "onRewardedVideoCompleted: ");

        // This only records the reward, and the result goes out when the video closes.
        _isWatched = true;
    }

    @Override
    public void onRewardedVideoLoadFailure(
            @NonNull String adUnitId,
            @NonNull MoPubErrorCode errorCode) {

        Log.d(TAG, "onRewardedVideoLoadFailure: error code = " + errorCode.toString());

        invokeAdLoadCallback(0, errorCode.toString());

        // delay 5 seconds before preload the next add.
        load(DEFAULT_DELAY_AFTER_LOADING_FAILED);
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoLoadSuccess: ");

        invokeAdLoadCallback(1);
    }

    @Override
    public void onRewardedVideoPlaybackError(
            @NonNull String adUnitId,
            @NonNull MoPubErrorCode errorCode) {

        Log.d(TAG, "onRewardedVideoPlaybackError: error code = " + errorCode.toString());

        // Clearing the flag means a later close for this show sends no hide callback, and the
        // failure is reported as show result 0 with the error text.
        _isShowing = false;
        invokeAdShowCallback(0, errorCode.toString());
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        Log.d(TAG, "onRewardedVideoStarted: ");

        _isShowing = true;
        invokeAdShowCallback(1);
    }

    ///////////////
    // AdPlayer functions
    ///////////////

    public void show() {
        MoPubUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!assertProviderAvailable()) return;

                if (!MoPubRewardedVideos.hasRewardedVideo(_adUnitId)) return;

                // Resets every per-show flag so that state from an earlier video does not carry
                // over to this one.
                _isWatched = false;
                _isClicked = false;
                _isShowing = false;
                MoPubRewardedVideos.showRewardedVideo(_adUnitId);
            }
        });
    }
}
