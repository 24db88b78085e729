/*
 * Checks the MoPubUtils helpers: the device id built from ANDROID_ID, dp-to-pixel rounding, the
 * main activity override, and the mapping from consent status to a number.
 */
package com.beldavel.LLMoPubManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.provider.Settings;

import com.mopub.common.privacy.ConsentStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class MoPubUtilsTest extends LLMoPubTestBase {
    @Test
    public void deviceIdIsTheUpperCaseMd5OfAndroidIdAndNullWithoutOne() {
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a");
        // The expected value is the upper-case hex digest of "a".
        assertEquals("0CC175B9C0F1B6A831C399E269772661", MoPubUtils.getAdMobDeviceId());

        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // An empty ANDROID_ID gives null, not a digest.
        assertNull(MoPubUtils.getAdMobDeviceId());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void dpRoundToTheNearestPixel() {
        // At 420 dpi, 3 dp is 3 × 420 / 160 = 7.875 px, which rounds to 8.
        assertEquals(8, MoPubUtils.convertDpToPx(3));
    }

    @Test
    public void setMainActivityWinsUntilClearedThenLLActivityIsUsed() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();

        MoPubUtils.setMainActivity(other);
        assertSame(other, MoPubUtils.getMainActivity());
        // Setting null clears the override, so the activity started by the fixture is returned
        // again.
        MoPubUtils.setMainActivity(null);
        assertSame(controller.get(), MoPubUtils.getMainActivity());
    }

    @Test
    public void consentStatusesMapToTheirOwnOrder() {
        // Each status maps to its own number from 0 to 4, and the GDPR callbacks pass this number
        // as their code.
        assertEquals(0, MoPubUtils.ConvertConsentStatusToInt(ConsentStatus.UNKNOWN));
        assertEquals(1, MoPubUtils.ConvertConsentStatusToInt(ConsentStatus.EXPLICIT_NO));
        assertEquals(2, MoPubUtils.ConvertConsentStatusToInt(ConsentStatus.DNT));
        assertEquals(3, MoPubUtils.ConvertConsentStatusToInt(ConsentStatus.POTENTIAL_WHITELIST));
        assertEquals(4, MoPubUtils.ConvertConsentStatusToInt(ConsentStatus.EXPLICIT_YES));
    }
}
