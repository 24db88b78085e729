/*
 * Checks the rewarded video's hide code and the reporting when playback fails.
 */
package com.beldavel.LLMoPubManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.junit.Test;

public class MoPubRewardedVideoProviderTest extends LLMoPubTestBase {
    @Test
    public void hideTellsWhetherTheVideoWasWatchedToTheEnd() {
        setAdCallbacks();
        init(0, new int[] {1}, "u1");
        idle();
        assertTrue(LLMoPubManager.LLMoPubManagerIsVideoAvailable());

        LLMoPubManager.LLMoPubManagerShowVideo();
        idle();
        // Watching for the full video length makes the hide report code 1.
        idleFor(MoPubRewardedVideos.VIDEO_LENGTH);
        closeAd();
        // This wait lets the next video load before the second show.
        idleFor(1000);
        LLMoPubManager.LLMoPubManagerShowVideo();
        idle();
        // Closing at half length makes the hide report code 2 with "Not fully watched".
        idleFor(MoPubRewardedVideos.VIDEO_LENGTH / 2);
        closeAd();

        assertEquals(asList("status 1 explicit_no", "show 1 1", "hide 1 1", "show 1 1", "hide 2 1 Not fully watched"), calls);
    }

    @Test
    public void playbackErrorReportsShow0AndTheCloseAfterItNoHide() {
        setAdCallbacks();
        MoPubRewardedVideoProvider provider = LLMoPubManager.getInstance().getRewardedVideoProvider();
        provider.initialize("u1", null);

        provider.onRewardedVideoStarted("u1");
        provider.onRewardedVideoPlaybackError("u1", MoPubErrorCode.NO_ACTIVITY);
        // After a playback error the failure is reported as show code 0, and the close that
        // follows sends no hide.
        provider.onRewardedVideoClosed("u1");

        assertEquals(asList("show 1 1", "show 0 1 NO_ACTIVITY"), calls);
    }
}
