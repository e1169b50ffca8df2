package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.vpn.ui.SettingsFragment;
import auth.AuthType;
import net.zenlevik.mobilenow.portal.ChangePasswordActivity;
import net.zenlevik.vpn.NativeLib;

/**
 * Kind 3: choice in the settings' change-password server list. The engine is asked to change the
 * password of the chosen auth server (auth type ordinal, server name); it then raises its
 * change-password prompt (ChangePasswordActivity, or the SMX screens), so the call runs off the UI
 * thread. Its error code (0 = changed) updates the stored password.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final ArrayList<String> hosts;
    public final HashMap<String, AuthType> types;
    public final int kind;

    public DialogChoiceListener(SettingsFragment fragment, ArrayList<String> hosts, HashMap<String, AuthType> types, int kind) {
        this.fragment = fragment;
        this.hosts = hosts;
        this.types = types;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final String host = hosts.get(which);
        final AuthType type = types.get(host);
        new Thread(() -> {
            int errorCode = NativeLib.changePassword(type.ordinal(), host);
            Log.d("ChangePasswordActivity", "changePassword " + host + " = " + errorCode);
            ChangePasswordActivity.onPasswordUpdated(errorCode, host);
        }).start();
    }
}
