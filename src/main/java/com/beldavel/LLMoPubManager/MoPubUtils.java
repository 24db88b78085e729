/*
 * Static helpers shared by the ad providers: tracking the activity that ads attach to, posting
 * work to its UI thread, converting dp to pixels, mapping consent statuses to int codes, and
 * deriving an MD5-based device id. getMainActivity prefers the activity given to setMainActivity,
 * held weakly, and otherwise falls back to LLActivity.selfInstance. getScreenDensity,
 * convertDpToPx, getAdMobDeviceId and runOnUiThread dereference that result directly, so one of
 * the two activities must be present.
 */
package com.beldavel.LLMoPubManager;

import android.app.Activity;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldavel.LLActivity.LLActivity;
import com.mopub.common.privacy.ConsentStatus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MoPubUtils {

    //////////////////
    // Private Properties
    //////////////////

    private static WeakReference<Activity> _mainActivity;

    //////////////////
    // Public functions
    //////////////////

    public static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density is the ratio of pixels to dp for the main activity's default display.
        return metrics.density;
    }

    /*
        OnConsentStateChange functions returns value of type int. thus we convert
        ConsentStatus enum here
    */
    public static int ConvertConsentStatusToInt(ConsentStatus consentStatus) {
        // Any status string not matched below keeps the default of 0, the same code as "unknown".
        int returnValue = 0;

        switch(consentStatus.getValue()) {
            case "unknown":
                returnValue = 0;
                break;
            case "potential_whitelist":
                returnValue = 3;
                break;
            case "dnt":
                returnValue = 2;
                break;
            case "explicit_yes":
                returnValue = 4;
                break;
            case "explicit_no":
                returnValue = 1;
                break;
        }

        return returnValue;
    }

    public static int convertDpToPx(float dp) {
        // For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(dp * getScreenDensity());
    }

    public static @Nullable String getAdMobDeviceId() {

        // If ANDROID_ID comes back null, md5 returns null, and so does this method.
        String androidId = Settings.Secure.getString(
                getMainActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String md5DeviceId = md5(androidId);
        // Upper-cases the lowercase hex digest that md5 produces.
        return md5DeviceId != null ? md5DeviceId.toUpperCase() : null;
    }

    public static @NonNull Activity getMainActivity() {
        if (_mainActivity != null && _mainActivity.get() != null) {
            return _mainActivity.get();
        }

        // Used when no activity was set or the stored one has been collected.
        return LLActivity.selfInstance;
    }

    static boolean isUnityPlayer() {
        return LLActivity.selfInstance != null;
    }

    public static @Nullable String md5(@Nullable String input) {
        // Null or empty input returns null rather than a digest.
        if (input == null || input.isEmpty()) return null;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] array = digest.digest(input.getBytes("UTF-8"));

            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two digits
                // with any leading zero, and byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // After printing the trace, the method falls through to return null.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return null;
    }

    public static void runOnUiThread(@NonNull Runnable action) {
        getMainActivity().runOnUiThread(action);
    }

    public static void setMainActivity(@Nullable Activity mainActivity) {
        if (mainActivity == null) {
            // Passing null clears the stored activity, so getMainActivity falls back to
            // LLActivity.selfInstance.
            _mainActivity = null;
        } else {
            _mainActivity = new WeakReference<Activity>(mainActivity);
        }
    }
}
