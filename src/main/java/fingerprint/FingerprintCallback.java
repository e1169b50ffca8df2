/*
 * Passes fingerprint authentication results from FingerprintManager to the FingerLoginActivity
 * held in the owning helper's listener. Errors and failed matches report code -1 with a message.
 * Success reports 0, then dismisses the dialog and finishes the activity. Help events produce no
 * report. Each callback does nothing while the helper has no listener.
 */
package fingerprint;

import auth.FingerprintHelper;

import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;

import app.compat.TypedHolder;

import com.android.fingerprint.auth.ui.FingerLoginActivity;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    public final FingerprintHelper owner;

    public FingerprintCallback(FingerprintHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The listener is read again on each callback, so clearing it on the helper stops any
        // further reports.
        TypedHolder holder = (TypedHolder) this.owner.listener;
        if (holder != null) {
            // The error text from the framework is passed through as the message.
            FingerLoginActivity.reportResult((FingerLoginActivity) holder.target, -1, (String) errString);
        }
    }

    @Override
    public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        TypedHolder holder = (TypedHolder) this.owner.listener;
        if (holder != null) {
            holder.getClass();
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        TypedHolder holder = (TypedHolder) this.owner.listener;
        if (holder != null) {
            FingerLoginActivity activity = (FingerLoginActivity) holder.target;
            FingerLoginActivity.reportResult(activity, -1, activity.getString(2131886351));
        }
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        TypedHolder holder = (TypedHolder) this.owner.listener;
        if (holder != null) {
            FingerLoginActivity activity = (FingerLoginActivity) holder.target;
            FingerLoginActivity.reportResult(activity, 0, activity.getString(2131886352));
            Dialog dialog = activity.dialog;
            // The activity is finished only when its dialog exists; without a dialog only the
            // result is reported.
            if (dialog != null) {
                dialog.dismiss();
                activity.finish();
            }
        }
    }
}
