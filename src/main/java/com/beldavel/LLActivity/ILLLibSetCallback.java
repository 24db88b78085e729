package com.beldavel.LLActivity;

/**
 * A callback from the library to the game. Every caller passes the arguments in this order:
 * <ol>
 * <li>code: what is reported. For an ad callback, the code its provider passes (1 done, 0 failed;
 * requested and clicked always pass 1; a rewarded video's hide passes 1 when it was watched to the
 * end, 2 when not); for an impression, 1; for the GDPR status, the consent status as
 * MoPubUtils.ConvertConsentStatusToInt gives it; for the consent window, 1 shown, 0 failed to load.</li>
 * <li>value: for ad and impression callbacks, the ad type they are about (1 rewarded video,
 * 2 interstitial, 4 banner, 0 none); for GDPR callbacks, when it happened, in seconds since the
 * epoch.</li>
 * <li>data: the message, error or data as text, "" when there is none.</li>
 * </ol>
 */
public interface ILLLibSetCallback
{
    void OnCallback(int code, int value, String data);
}
