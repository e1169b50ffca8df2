/*
 * Uses a 1x1, untitled activity to request the system VPN permission. If the shared VpnController
 * reports tunnel state 0, it asks for consent and forwards the request and result codes to that
 * controller, then finishes. If the controller is unset, both methods throw
 * UninitializedPropertyAccessException.
 */
package net.zenlevik.vpn;

import app.net.VpnController;
import kotlin.jvm.internal.Intrinsics;
import app.vpn.VpnState;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import net.zenlevik.mobilenow.base.BaseActivity;

public class L3VpnStartDialog extends BaseActivity {
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		VpnController vpnController = VpnState.vpnServiceHelper;
		if (vpnController != null) {
			vpnController.handleActivityResult(requestCode, resultCode);
			finish();
			return;
		}
		// An unset vpnServiceHelper is reported as an uninitialized property, and the throw null
		// after it is never reached.
		Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
		throw null;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d("L3VpnStartDialog", "onCreate");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// A 1x1 window keeps the activity practically invisible while the consent prompt is shown.
		attributes.width = 1;
		attributes.height = 1;
		getWindow().setAttributes(attributes);
		VpnController vpnController = VpnState.vpnServiceHelper;
		if (vpnController != null) {
			int status = vpnController.tunnelState;
			StringBuilder sb = new StringBuilder("vpn status before start: ");
			sb.append(status);
			Log.d("L3VpnStartDialog", sb.toString());
			// Only tunnel state 0 requests consent; for any other state onCreate returns and
			// leaves the activity open.
			if (status == 0) {
				// VpnService.prepare returns null when consent is already granted, so the result
				// handler is called directly with request 8888 and RESULT_OK.
				Intent consentIntent = VpnService.prepare(this);
				if (consentIntent != null) {
					VpnState.vpnServiceHelper.getClass();
					startActivityForResult(consentIntent, 8888);
					return;
				}
				VpnState.vpnServiceHelper.getClass();
				onActivityResult(8888, RESULT_OK, null);
			}
			return;
		}
		Intrinsics.throwUninitializedPropertyAccessException("vpnServiceHelper");
		throw null;
	}

	@Override
	public final void onDestroy() {
		Log.d("L3VpnStartDialog", "onDestroy");
		super.onDestroy();
	}
}
