package com.beldavel.LLMoPubManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;

/**
 * Hears every impression that the SDK reports and hands it to the game's impression callback.
 */
public class MoPubImpressionListener implements ImpressionListener
{
    /**
     * The ad type passed when no provider is registered for the impression's ad unit.
     */
    private static final int NO_AD_TYPE = 0;

    private ILLLibSetCallback _impressionDataReceivedCallback = null;

    public void setImpressionDataReceivedCallback(@Nullable ILLLibSetCallback callback)
    {
        _impressionDataReceivedCallback = callback;
    }

    @Override
    public void onImpression(@NonNull String adUnitId, @NonNull ImpressionData impressionData)
    {
        ILLLibSetCallback callback = _impressionDataReceivedCallback;
        if (callback == null)
            return;

        MoPubAdsProvider provider = LLMoPubManager.getInstance().getAdProvider(adUnitId);
        int adType = provider != null ? provider.getAdType() : NO_AD_TYPE;
        callback.OnCallback(1, adType, impressionData.getJsonRepresentation().toString());
    }
}
