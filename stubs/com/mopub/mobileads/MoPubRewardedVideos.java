/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The listener must be set before a video is loaded. */
public class MoPubRewardedVideos {
    /** How long a video plays before it completes, in milliseconds. */
    public static final long VIDEO_LENGTH = 15000;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sLoadedAdUnitIds = new HashSet<>();
    private static MoPubRewardedVideoListener sListener = null;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoadedAdUnitIds.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        sHandler.post(() -> {
            sLoadedAdUnitIds.add(adUnitId);
            sListener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    /** Plays in the SDK's current activity; it completes once shown for VIDEO_LENGTH. */
    public static void showRewardedVideo(final String adUnitId) {
        if (!sLoadedAdUnitIds.remove(adUnitId)) {
            return;
        }
        Activity activity = MoPub.getActivity();
        if (activity == null) {
            sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_ACTIVITY);
            return;
        }
        final Runnable completion = () ->
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
        AdPlaceholder.showFullscreen(activity, AdPlaceholder.REWARDED_VIDEO_COLOR,
                () -> {
                    sListener.onRewardedVideoStarted(adUnitId);
                    ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, "Rewarded Video"));
                    sHandler.postDelayed(completion, VIDEO_LENGTH);
                },
                () -> sListener.onRewardedVideoClicked(adUnitId),
                () -> {
                    sHandler.removeCallbacks(completion);
                    sListener.onRewardedVideoClosed(adUnitId);
                });
    }
}
