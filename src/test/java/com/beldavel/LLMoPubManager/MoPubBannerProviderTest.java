/*
 * Checks the banner provider: showing before the load has finished, autorefresh and its stop on
 * hide, showing right after initialize, and how a custom size and position reach the views.
 */
package com.beldavel.LLMoPubManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MoPubBannerProviderTest extends LLMoPubTestBase {
    @Test
    public void showBeforeLoadFiresShowOnceOnLoadAndHideFiresHideAndStopsAutorefresh() {
        setAdCallbacks();
        LLMoPubManager.LLMoPubSetCoreCallbacks(null, null, record("loaded"));
        init(0, new int[] {4}, "u4");
        shadowOf(Looper.getMainLooper()).runOneTask(); // the SDK is initialized, the banner requested

        LLMoPubManager.LLMoPubShowBanner();
        idle();
        assertTrue(LLMoPubManager.LLMoPubBannerAvailable());
        // After one refresh interval, the records show the first load, the show and two further
        // loads.
        idleFor(MoPubView.REFRESH_INTERVAL);
        assertEquals(asList("status 1 explicit_no", "loaded 1 4", "show 1 4", "loaded 1 4", "loaded 1 4"), calls);
        calls.clear();

        LLMoPubManager.LLMoPubHideBanner();
        // Hiding twice gives a single hide. No load follows during the next interval, so
        // autorefresh has stopped.
        LLMoPubManager.LLMoPubHideBanner();
        idleFor(MoPubView.REFRESH_INTERVAL);

        assertEquals(asList("hide 1 4"), calls);
    }

    @Test
    public void showRightAfterInitializeCreatesLoadsAndShowsTheBanner() {
        MoPubBannerProvider provider = new MoPubBannerProvider();
        provider.setAdShowCallback(record("show"));
        provider.initialize("u4", null, 0, 1, 0, 0);

        // show comes straight after initialize with no idle in between, yet the banner is still
        // created, loaded and shown.
        provider.show();
        idle();

        assertEquals(asList("show 1 4"), calls);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void customSizeInDpAndPositionReachTheViews() {
        // The test runs at xhdpi, where one dp is two pixels, so 300 by 100 dp becomes 600 by 200
        // px.
        LLMoPubManager.LLMoPubManagerInit(new int[] {4}, new String[] {"u4"}, null, null, 4, 3, 300, 100,
                0, 0, 0, record("status"), null);
        idle();

        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The banner's layout is expected to be the last child added to the activity's content
        // view.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        View banner = layout.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(600, banner.getLayoutParams().width);
        assertEquals(200, banner.getLayoutParams().height);
    }
}
