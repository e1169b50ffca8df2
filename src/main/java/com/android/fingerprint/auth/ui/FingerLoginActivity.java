package com.android.fingerprint.auth.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import app.compat.TypedHolder;
import auth.FingerprintHelper;
import callback.ResultListener;
import common.FingerprintSignal;
import crypto.CryptoObjectCreator;
import fingerprint.FingerprintWorker;
import net.zenlevik.mobilenow.R;

/**
 * Asks for a fingerprint in a dialog. The result goes to the static resultCallback: 0 when the
 * finger is recognised, -1 (with a message) when it is not, on a sensor error, or on cancel.
 * Whoever starts this screen sets resultCallback.
 */
public class FingerLoginActivity extends Activity {
    public static ResultListener resultCallback;
    public Dialog dialog;
    public FingerprintHelper helper;

    /**
     * Called by FingerprintCallback. A failure also ends the check and closes the screen; on
     * success the callback closes it.
     */
    public static void reportResult(FingerLoginActivity activity, int code, String message) {
        ResultListener callback = resultCallback;
        if (callback != null) {
            callback.onResult(code, message);
        }
        if (code != 0) {
            activity.stopCheck();
        }
    }

    public final void stopCheck() {
        // The helper's listener is dropped first, so later sensor callbacks report nothing.
        if (helper != null) {
            helper.listener = null;
        }
        if (FingerprintSignal.cancellationSignal != null) {
            FingerprintSignal.cancellationSignal.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.finger_login_title);
        builder.setMessage(R.string.finger_login_message);
        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, (d, which) -> reportResult(this, -1, ""));
        dialog = builder.create();
        dialog.show();
        helper = new FingerprintHelper(getSystemService(FingerprintManager.class), new TypedHolder(26, this));
        FingerprintSignal.cancellationSignal = new CancellationSignal();
        new FingerprintWorker(new CryptoObjectCreator(), helper).start();
    }

    @Override
    public void onBackPressed() {
        reportResult(this, -1, "");
    }
}
