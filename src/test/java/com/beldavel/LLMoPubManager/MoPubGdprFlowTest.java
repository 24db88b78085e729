/*
 * Covers both GDPR paths and their reporting: the popup answered yes, the popup turned off, a
 * dialog that fails to load, and the thread on which the status is delivered.
 */
package com.beldavel.LLMoPubManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class MoPubGdprFlowTest extends LLMoPubTestBase {
    @Test
    public void popupAnsweredYesShowsTheWindowThenGivesStatus4() {
        setCallbacks();
        init(1, new int[] {2}, "u2");
        idle();
        // The window callback fires on its own, before the status and before any ad request.
        assertEquals(asList("window 1"), calls);

        // The positive button gives explicit yes (code 4). Only after that are ads requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(asList("window 1", "status 4 explicit_yes", "requested 1 2", "loaded 1 2"), calls);
    }

    @Test
    public void popupOffAppliesTheUserConsentAtOnceBeforeAnyRequest() {
        LLMoPubManager.LLMoPubSetUserConsent(false);
        setCallbacks();
        init(0, new int[] {2}, "u2");
        idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(asList("status 1 explicit_no", "requested 1 2", "loaded 1 2"), calls);
    }

    @Test
    public void consentDialogThatFailsToLoadTellsTheGameAndFinishesTheFlow() {
        init(1, new int[0], "u2");
        // Destroying the activity before the looper runs makes the dialog load fail with
        // NO_ACTIVITY, so the status stays unknown (code 0).
        controller.pause().stop().destroy();
        idle();

        assertEquals(asList("window 0 NO_ACTIVITY", "status 0 unknown"), calls);
    }

    @Test
    public void statusComesOnTheThreadThatCalledInit() {
        HandlerThread gameThread = new HandlerThread("game");
        gameThread.start();
        final List<String> threads = Collections.synchronizedList(new java.util.ArrayList<String>());
        new Handler(gameThread.getLooper()).post(() -> LLMoPubManager.LLMoPubManagerInit(
                new int[0], new String[] {"u2"}, null, null, 0, 1, 0, 0, 0, 0, 0,
                (code, time, data) -> threads.add(Thread.currentThread().getName()), null));
        // Init runs on the game looper and SDK work runs on the main looper. The status only
        // arrives back on the game looper, so that looper is idled again after the main one.
        shadowOf(gameThread.getLooper()).idle();
        idle();
        shadowOf(gameThread.getLooper()).idle();

        assertEquals(asList("game"), threads);
        gameThread.quit();
    }
}
