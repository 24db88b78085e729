/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.common.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

/** The consent manager: consent is unknown until it is granted or revoked. */
public class PersonalInfoManager {
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public ConsentStatus getPersonalInfoConsentStatus() {
        return status;
    }

    public boolean shouldShowConsentDialog() {
        return status == ConsentStatus.UNKNOWN;
    }

    /** Answers on the main thread; it fails while there is no activity to show the dialog in. */
    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MoPub.getActivity() == null) {
                listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_ACTIVITY);
            } else {
                listener.onConsentDialogLoaded();
            }
        });
    }

    /** A plain dialog in the current activity whose yes and no buttons grant or revoke. */
    public void showConsentDialog() {
        Activity activity = MoPub.getActivity();
        new AlertDialog.Builder(activity)
                .setMessage("May ads use your personal data?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> grantConsent())
                .setNegativeButton("No", (dialog, which) -> revokeConsent())
                .show();
    }

    public void grantConsent() {
        setStatus(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        setStatus(ConsentStatus.EXPLICIT_NO);
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }

    private void setStatus(ConsentStatus newStatus) {
        ConsentStatus oldStatus = status;
        if (oldStatus == newStatus) {
            return;
        }
        status = newStatus;
        for (ConsentStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConsentStateChange(oldStatus, newStatus);
        }
    }
}
