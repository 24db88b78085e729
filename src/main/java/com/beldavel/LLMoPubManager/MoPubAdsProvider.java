/*
 * Shared base for the providers. Subclasses call the protected invoke methods as SDK events
 * arrive. Each invoke reads the matching callback field at that moment and passes a code, this
 * provider's fixed ad type in the value slot, and a message. Callbacks can therefore be set before
 * or after initialization and still take effect;
 * unsupportedAdTypeIsSkippedAndCallbacksSetAfterInitReachAllProviders relies on this.
 */
package com.beldavel.LLMoPubManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Base of the three providers. It keeps the provider's ad type and the callbacks that
 * LLMoPubSetAdCallbacks and LLMoPubSetCoreCallbacks set. One callback serves all ad types, so every
 * call carries this provider's ad type, in the order that ILLLibSetCallback gives.
 */
public abstract class MoPubAdsProvider
{
    /**
     * 1 rewarded video, 2 interstitial, 4 banner.
     */
    private final int _adType;

    /**
     * Each field stays null until it is set. While it is null, that event is dropped silently and
     * nothing fails.
     */
    private ILLLibSetCallback _adShowCallback = null;
    private ILLLibSetCallback _adHideCallback = null;
    private ILLLibSetCallback _adClickedCallback = null;
    private ILLLibSetCallback _adExpireCallback = null;
    private ILLLibSetCallback _adRequestedCallback = null;
    private ILLLibSetCallback _adLoadCallback = null;

    /**
     * The constructor is package-private, so only providers in this package choose an ad type, and
     * the type cannot change afterwards.
     */
    MoPubAdsProvider(int adType)
    {
        _adType = adType;
    }

    public int getAdType()
    {
        return _adType;
    }

    public void setAdShowCallback(@Nullable ILLLibSetCallback callback)
    {
        _adShowCallback = callback;
    }

    public void setAdHideCallback(@Nullable ILLLibSetCallback callback)
    {
        _adHideCallback = callback;
    }

    public void setAdClickedCallback(@Nullable ILLLibSetCallback callback)
    {
        _adClickedCallback = callback;
    }

    public void setAdExpireCallback(@Nullable ILLLibSetCallback callback)
    {
        _adExpireCallback = callback;
    }

    public void setAdRequestedCallback(@Nullable ILLLibSetCallback callback)
    {
        _adRequestedCallback = callback;
    }

    public void setAdLoadCallback(@Nullable ILLLibSetCallback callback)
    {
        _adLoadCallback = callback;
    }

    /**
     * Passes code 1.
     */
    protected void invokeAdRequestedCallback()
    {
        invokeCallback(_adRequestedCallback, 1, "");
    }

    /**
     * Passes code 1.
     */
    protected void invokeAdClickedCallback()
    {
        invokeCallback(_adClickedCallback, 1, "");
    }

    /**
     * The one-argument overloads pass an empty message, so callers that have no text send ""
     * instead of null.
     */
    protected void invokeAdLoadCallback(int code)
    {
        invokeAdLoadCallback(code, "");
    }

    protected void invokeAdLoadCallback(int code, @NonNull String message)
    {
        invokeCallback(_adLoadCallback, code, message);
    }

    protected void invokeAdShowCallback(int code)
    {
        invokeAdShowCallback(code, "");
    }

    protected void invokeAdShowCallback(int code, @NonNull String message)
    {
        invokeCallback(_adShowCallback, code, message);
    }

    protected void invokeAdHideCallback(int code)
    {
        invokeAdHideCallback(code, "");
    }

    protected void invokeAdHideCallback(int code, @NonNull String message)
    {
        invokeCallback(_adHideCallback, code, message);
    }

    /**
     * Example: an interstitial (type 2) whose load fails with NO_ACTIVITY produces OnCallback(0,
     * 2, "NO_ACTIVITY"), which the tests record as "loaded 0 2 NO_ACTIVITY".
     */
    private void invokeCallback(@Nullable ILLLibSetCallback callback, int code, @NonNull String message)
    {
        if (callback != null)
        {
            callback.OnCallback(code, _adType, message);
        }
    }
}
