/*
 * Shared fixture for the manager tests. Before each test it wipes the static state of the library,
 * SDK and activity classes, then starts a fresh LLActivity. Its helpers build recording callbacks,
 * wire them into the manager, run init with a fixed argument set, and drive the main looper and
 * the full-screen ad dialog, so each test can assert on calls in order.
 */
package com.beldavel.LLMoPubManager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionsEmitter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Starts the game's activity for each test and records every callback as
 * "name code value data" (GDPR callbacks leave out their time, impressions give their ad unit).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LLMoPubTestBase {
    protected final List<String> calls = new ArrayList<>();
    protected ActivityController<LLActivity> controller;

    @Before
    public void startGame() throws Exception {
        // Robolectric keeps classes loaded from one test to the next: start each with none of
        // the static state an earlier test left.
        for (Class<?> type : new Class<?>[] {LLMoPubManager.class, MoPubUtils.class, LLActivity.class,
                MoPub.class, ImpressionsEmitter.class, MoPubRewardedVideos.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Primitive statics are skipped, so only reference fields are reset.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
                    continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Final collections cannot be reassigned, so they are emptied in place. Other
                // final references keep their values.
                if (value instanceof Collection)
                    ((Collection<?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers()))
                    field.set(null, null);
            }
        }
        // setup() runs create, start and resume, so LLActivity.selfInstance points at this
        // activity when each test begins.
        controller = Robolectric.buildActivity(LLActivity.class).setup();
    }

    protected ILLLibSetCallback record(final String name) {
        // trim drops the trailing space when data is "", so an interstitial request is recorded as
        // "requested 1 2".
        return (code, value, data) -> calls.add((name + " " + code + " " + value + " " + data).trim());
    }

    protected ILLLibSetCallback recordGdpr(final String name) {
        // For GDPR callbacks the middle slot is a time in seconds, which changes from run to run,
        // so it is left out of the record.
        return (code, time, data) -> calls.add((name + " " + code + " " + data).trim());
    }

    protected void setAdCallbacks() {
        LLMoPubManager.LLMoPubSetAdCallbacks(record("show"), record("hide"), record("clicked"), record("expire"));
    }

    protected void setCallbacks() {
        setAdCallbacks();
        LLMoPubManager.LLMoPubSetCoreCallbacks(
                (code, value, data) -> calls.add("impression " + code + " " + value + " "
                        + data.replaceAll(".*\"adunit_id\":\"([^\"]*)\".*", "$1")),
                record("requested"), record("loaded"));
    }

    protected void init(int isNeedShowGdprPopup, int[] adTypes, String... adUnitIds) {
        // Only the popup flag, the ad types and the ids vary between tests. Every other init
        // argument stays the same.
        LLMoPubManager.LLMoPubManagerInit(adTypes, adUnitIds, null, null, 0, 1, 0, 0, 0, 0,
                isNeedShowGdprPopup, recordGdpr("status"), recordGdpr("window"));
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper without moving the clock. idleFor also
        // advances the clock, which is what fires delayed reloads and retries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Taps the full-screen ad that shows now. */
    protected static void tapAd() {
        // The ad's clickable view is taken as the first child of the latest dialog's content view.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        idle();
    }

    /** Closes the full-screen ad that shows now. */
    protected static void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }
}
