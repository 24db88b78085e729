package com.beldavel.LLActivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The game's activity and the app's start. The ad library reaches it through selfInstance.
 */
public class LLActivity extends Activity
{
    /**
     * The activity while it lives: set when it is created, cleared when that same activity is
     * destroyed.
     */
    public static LLActivity selfInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selfInstance = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (selfInstance == this)
        {
            selfInstance = null;
        }
    }

    /**
     * From now on the handler hears this activity's lifecycle.
     */
    public void AddHandler(Application.ActivityLifecycleCallbacks handler)
    {
        registerActivityLifecycleCallbacks(handler);
    }
}
