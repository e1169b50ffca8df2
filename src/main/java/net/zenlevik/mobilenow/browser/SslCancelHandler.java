package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

import app.vpn.ui.WebAuthClient;

/**
 * "Back" of the web sign-in's SSL warning (kind 4): closes the WebAuthClient's activity, which
 * drops the page that failed the check.
 */
public final class SslCancelHandler implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object owner;

	public SslCancelHandler(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		((WebAuthClient) owner).activity.finish();
	}
}
