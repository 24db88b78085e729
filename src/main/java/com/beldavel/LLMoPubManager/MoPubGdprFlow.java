/*
 * Settles the user's GDPR consent status and reports it to the listener as a number, a time and
 * text. CheckGdprFlow takes one of two paths. If the popup is wanted and the SDK says it is
 * needed, the flow subscribes to status changes, loads and shows the dialog, and waits for the
 * answer or a load failure. Otherwise it grants or revokes the game's stored consent and reports
 * at once.
 */
package com.beldavel.LLMoPubManager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;

/**
 * Settles the user's GDPR consent through the SDK's consent manager, once the SDK is initialized.
 * With the popup flag set and the SDK asking for it, the consent dialog decides; otherwise the
 * consent that the game set is applied.
 */
class MoPubGdprFlow implements ConsentStatusChangeListener
{
    private static final String TAG = "MoPubGdprFlow";

    private final boolean                _isNeedShowGdprPopup;
    private final boolean                _gdprConsent;
    private final ILLLibSetCallback      _gdprWindowShowCallback;
    private final IMoPubGdprFlowListener _listener;
    private final PersonalInfoManager    _personalInfoManager;

    MoPubGdprFlow(boolean isNeedShowGdprPopup,
                  boolean gdprConsent,
                  ILLLibSetCallback gdprWindowShowCallback,
                  IMoPubGdprFlowListener listener)
    {
        _isNeedShowGdprPopup = isNeedShowGdprPopup;
        _gdprConsent = gdprConsent;
        _gdprWindowShowCallback = gdprWindowShowCallback;
        _listener = listener;
        // The manager is read once, here, so the SDK must already be initialized when the flow is
        // built. Before initialization the manager is null, as
        // initWithoutUsableAdUnitIdStartsNothing shows.
        _personalInfoManager = MoPub.getPersonalInformationManager();
    }

    private static int getTime()
    {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private void finishFlow()
    {
        ConsentStatus status = _personalInfoManager.getPersonalInfoConsentStatus();
        // Both paths read the status back from the manager instead of taking it from the change
        // event. After a yes answer this gives code 4 with "explicit_yes".
        _listener.OnFlowFinished(MoPubUtils.ConvertConsentStatusToInt(status), getTime(), status.getValue());
    }

    void CheckGdprFlow()
    {
        if (_isNeedShowGdprPopup && _personalInfoManager.shouldShowConsentDialog())
        {
            // The flow finishes when the user's answer changes the status.
            _personalInfoManager.subscribeConsentStatusChangeListener(this);
            _personalInfoManager.loadConsentDialog(new ConsentDialogListener()
            {
                @Override
                public void onConsentDialogLoaded()
                {
                    _personalInfoManager.showConsentDialog();
                    // This is reported only after showConsentDialog, with code 1 and the time in
                    // the value slot. The flow stays open until the user answers.
                    _gdprWindowShowCallback.OnCallback(1, getTime(), "");
                }

                @Override
                public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode errorCode)
                {
                    Log.e(TAG, "onConsentDialogLoadFailed: error code = " + errorCode.toString());
                    // Unsubscribing before finishing means no later status change can finish this
                    // flow a second time.
                    _personalInfoManager.unsubscribeConsentStatusChangeListener(MoPubGdprFlow.this);
                    _gdprWindowShowCallback.OnCallback(0, getTime(), errorCode.toString());
                    finishFlow();
                }
            });
            return;
        }

        // With no popup, or when the SDK says no dialog is needed, the game's consent is applied
        // directly. False revokes it, which the tests see as "status 1 explicit_no".
        if (_gdprConsent)
        {
            _personalInfoManager.grantConsent();
        }
        else
        {
            _personalInfoManager.revokeConsent();
        }
        finishFlow();
    }

    @Override
    public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus,
                                     @NonNull ConsentStatus newConsentStatus)
    {
        _personalInfoManager.unsubscribeConsentStatusChangeListener(this);
        finishFlow();
    }
}
