/*
 * Relays the lifecycle of the activity it is registered on to the SDK calls of the same names,
 * passing that activity along, so the SDK follows the game's current activity. After destroy the
 * SDK holds no activity, which activityLifecycleReachesSdk checks.
 */
package com.beldavel.LLMoPubManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPub;

/**
 * Forwards the game activity's lifecycle to the SDK. LLActivity.AddHandler takes it.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks
{
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
    {
        MoPub.onCreate(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity)
    {
        MoPub.onStart(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity)
    {
        MoPub.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity)
    {
        MoPub.onPause(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity)
    {
        MoPub.onStop(activity);
    }

    /**
     * Saving instance state is not relayed, because the SDK gets no call for it here.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity)
    {
        MoPub.onDestroy(activity);
    }
}
