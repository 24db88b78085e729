package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Wraps a callback and delivers each call on the thread that setCallback chose.
 */
public class BeldaVelCallbackProxy implements ILLLibSetCallback
{
    public enum HandlerMode
    {
        /**
         * Deliver on the thread (its Looper) that called setCallback.
         */
        SaveThread
    }

    private ILLLibSetCallback _callback = null;
    private Handler           _handler = null;

    /**
     * A null callback delivers nothing. The calling thread must have a Looper.
     */
    public void setCallback(ILLLibSetCallback callback, HandlerMode mode)
    {
        _callback = callback;
        _handler = new Handler(Looper.myLooper());
    }

    /**
     * Runs at once when already on the saved thread, so the order of calls made there is kept;
     * otherwise it is posted to that thread.
     */
    @Override
    public void OnCallback(final int code, final int value, final String data)
    {
        final ILLLibSetCallback callback = _callback;
        if (callback == null)
            return;

        if (_handler.getLooper() == Looper.myLooper())
        {
            callback.OnCallback(code, value, data);
            return;
        }

        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.OnCallback(code, value, data);
            }
        });
    }
}
