package com.beldavel.LLMoPubManager;

/**
 * Hears the end of a MoPubGdprFlow, once.
 */
public interface IMoPubGdprFlowListener
{
    /**
     * @param code the consent status then, as MoPubUtils.ConvertConsentStatusToInt gives it
     * @param time when the status was settled, in seconds since the epoch
     * @param data the status's value, for example "explicit_yes"
     */
    void OnFlowFinished(int code, int time, String data);
}
