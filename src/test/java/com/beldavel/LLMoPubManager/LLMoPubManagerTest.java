/*
 * Drives LLMoPubManager through its public entry points under Robolectric and checks the calls
 * list that LLMoPubTestBase fills. It covers which providers init builds from the parallel arrays
 * of ad types and ad unit ids, how an impression is mapped back to an ad type, lifecycle
 * forwarding to the SDK, and the retry timer after failed loads.
 */
package com.beldavel.LLMoPubManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.ImpressionData;

import org.junit.Test;

public class LLMoPubManagerTest extends LLMoPubTestBase {
    @Test
    public void startedActivityIsTheMainActivityUntilDestroyed() {
        assertSame(controller.get(), MoPubUtils.getMainActivity());

        controller.pause().stop().destroy();

        assertNull(MoPubUtils.getMainActivity());
    }

    @Test
    public void initWithoutUsableAdUnitIdStartsNothing() {
        setCallbacks();
        // The two ids are null and "", so neither type gets a provider. Nothing is called back,
        // not even the GDPR status, and the SDK's consent manager stays null, so the SDK was never
        // initialized.
        init(0, new int[] {2, 1}, null, "");
        idle();

        assertTrue(calls.isEmpty());
        assertNull(MoPub.getPersonalInformationManager());
        assertNull(LLMoPubManager.getInstance().getAdProvider(null));
    }

    @Test
    public void unsupportedAdTypeIsSkippedAndCallbacksSetAfterInitReachAllProviders() {
        // Type 3 is none of 1, 2 or 4, so "u3" is dropped. The other three keep their given order,
        // and the GDPR status arrives before any request.
        init(0, new int[] {3, 2, 1, 4}, "u3", "u2", "u1", "u4");
        setCallbacks();
        idle();

        assertEquals(asList("status 1 explicit_no",
                            "requested 1 2", "requested 1 1", "requested 1 4",
                            "loaded 1 2", "loaded 1 1", "loaded 1 4"), calls);
        assertNull(LLMoPubManager.getInstance().getAdProvider("u3"));
        assertEquals(4, LLMoPubManager.getInstance().getAdProvider("u4").getAdType());
    }

    @Test
    public void impressionReachesImpressionCallbackWithItsAdType() {
        setCallbacks();
        init(0, new int[] {2}, "u2");
        idle();
        calls.clear();

        LLMoPubManager.LLMoPubManagerShowInterstitial();
        idle();
        // "other" has no registered provider, so its impression carries ad type 0. The
        // interstitial's own impression carries 2.
        LLMoPubManager.getInstance().getImpressionListener().onImpression("other", new ImpressionData("other", "Banner"));

        assertEquals(asList("show 1 2", "impression 1 2 u2", "impression 1 0 other"), calls);
    }

    @Test
    public void activityLifecycleReachesSdk() {
        init(0, new int[0], "u2");
        idle();
        assertSame(controller.get(), MoPub.getActivity());

        controller.pause().stop().destroy();

        assertNull(MoPub.getActivity());
    }

    @Test
    public void failedLoadsReportAndRetryFiveSecondsLater() {
        setCallbacks();
        LLMoPubManager manager = LLMoPubManager.getInstance();
        // The providers are initialized directly, without SDK initialization, so their failure
        // handlers can be called by hand.
        manager.getInterstitialProvider().initialize("u2", null);
        manager.getRewardedVideoProvider().initialize("u1", null);
        manager.getBannerProvider().initialize("u4", null, 0, 1, 0, 0);

        manager.getInterstitialProvider().onInterstitialFailed(null, MoPubErrorCode.NO_ACTIVITY);
        manager.getRewardedVideoProvider().onRewardedVideoLoadFailure("u1", MoPubErrorCode.NO_ACTIVITY);
        manager.getBannerProvider().onBannerFailed(null, MoPubErrorCode.MISSING_AD_UNIT_ID);
        // 4999 ms falls just short of the five-second retry delay, so only the three failure
        // reports have arrived. One more millisecond fires all three reloads.
        idleFor(4999);

        assertEquals(asList("loaded 0 2 NO_ACTIVITY", "loaded 0 1 NO_ACTIVITY", "loaded 0 4 MISSING_AD_UNIT_ID"), calls);
        calls.clear();

        idleFor(1);

        assertEquals(asList("requested 1 2", "requested 1 1", "requested 1 4",
                            "loaded 1 2", "loaded 1 1", "loaded 1 4"), calls);
    }
}
