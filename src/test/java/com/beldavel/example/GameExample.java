/*
 * Runs a full game session against the library with printing callbacks. It starts the activity,
 * sets every callback, initializes all three ad types with the GDPR popup on, answers yes, shows,
 * taps and closes an interstitial, plays a rewarded video to the end and closes it, then shows and
 * hides a banner. Each step prints its label first, so the callbacks printed after a label belong
 * to that step.
 */
package com.beldavel.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLMoPubManager.LLMoPubManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Plays the game's part: starts LLActivity, sets the callbacks, initializes all three ad types and
 * uses each, printing every callback as it comes. It asserts nothing; the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static ILLLibSetCallback print(final String name) {
        // Prints the name followed by code, value and quoted data, for example AdShow(1, 2, "").
        return (code, value, data) -> System.out.println(name + "(" + code + ", " + value + ", \"" + data + "\")");
    }

    /** Says what the game does next, does it, then lets the app run for the given time. */
    private static void step(String what, Runnable action, long milliseconds) {
        System.out.println("-- " + what);
        action.run();
        // Advancing the main looper's clock is what lets posted and delayed work, such as reloads,
        // happen between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Test
    public void play() {
        // The activity is built first because the library reaches the game's activity through
        // LLActivity.
        Robolectric.buildActivity(LLActivity.class).setup();
        LLMoPubManager.LLMoPubSetAdCallbacks(print("AdShow"), print("AdHide"), print("AdClicked"), print("AdExpire"));
        LLMoPubManager.LLMoPubSetCoreCallbacks(print("AdImpression"), print("AdRequested"), print("AdLoaded"));

        step("init, GDPR popup on", () -> LLMoPubManager.LLMoPubManagerInit(new int[] {2, 1, 4},
                new String[] {"game-interstitial", "game-rewarded-video", "game-banner"},
                null, "{\"ExampleNetwork\":{\"appId\":\"example-app\"}}",
                0, 1, 0, 0, 1, 1, 1, print("GdprStatus"), print("GdprWindowShow")), 0);
        step("answer yes", () -> ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick(), 0);
        step("show interstitial", LLMoPubManager::LLMoPubManagerShowInterstitial, 0);
        step("tap it", () -> ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0).performClick(), 0);
        // The 2000 ms wait gives the interstitial time to reload, since a reload comes one second
        // after the hide.
        step("close it", () -> ShadowDialog.getLatestDialog().dismiss(), 2000);
        // The 16000 ms wait is meant to cover the whole video, so the hide after closing reports
        // it as watched.
        step("show rewarded video and let it play to the end", LLMoPubManager::LLMoPubManagerShowVideo, 16000);
        step("close it", () -> ShadowDialog.getLatestDialog().dismiss(), 2000);
        step("show banner", LLMoPubManager::LLMoPubShowBanner, 0);
        // The banner is hidden straight after the show step, with no time let run in between.
        step("hide banner", LLMoPubManager::LLMoPubHideBanner, 0);
    }
}
