/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final String TAG = "MoPub";

    private static PersonalInfoManager sPersonalInfoManager = null;
    /** The activity that full-screen ads and the consent dialog show in. */
    private static Activity sActivity = null;

    /** Reports onInitializationFinished later, on the main thread. */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (context instanceof Activity) {
            sActivity = (Activity) context;
        }
        if (sPersonalInfoManager == null) {
            sPersonalInfoManager = new PersonalInfoManager();
        }
        if (configuration.logLevel == MoPubLog.LogLevel.DEBUG) {
            Log.d(TAG, "initializeSdk: " + configuration);
        }
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    /** Null until initializeSdk has been called. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }
}
