/*
 * Follows one interstitial through load, show, tap and close, then checks the reload that comes
 * one second after the hide.
 */
package com.beldavel.LLMoPubManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoPubInterstitialProviderTest extends LLMoPubTestBase {
    @Test
    public void interstitialLoadsShowsIsClickedHidesAndReloadsOneSecondLater() {
        setAdCallbacks();
        LLMoPubManager.LLMoPubSetCoreCallbacks(null, record("requested"), record("loaded"));
        init(0, new int[] {2}, "u2");
        idle();
        assertTrue(LLMoPubManager.LLMoPubManagerIsInterstitialAvailable());

        LLMoPubManager.LLMoPubManagerShowInterstitial();
        idle();
        // Once an interstitial is shown it stops counting as available until it is loaded again.
        assertFalse(LLMoPubManager.LLMoPubManagerIsInterstitialAvailable());
        tapAd();
        closeAd();
        assertEquals(asList("status 1 explicit_no", "requested 1 2", "loaded 1 2",
                            "show 1 2", "clicked 1 2", "hide 1 2"), calls);

        // The reload fires one second after the hide. The first six entries are the ones asserted
        // just above.
        idleFor(1000);

        assertEquals(asList("requested 1 2", "loaded 1 2"), calls.subList(6, calls.size()));
        assertTrue(LLMoPubManager.getInstance().isInterstitialAvailable());
    }
}
