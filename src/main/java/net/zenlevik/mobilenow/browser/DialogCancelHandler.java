package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import app.vpn.ui.WebAuthClient;

/**
 * OnCancelListener implementation used for cancel buttons in several dialogs.
 */
public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
	public final int kind;
	public final Object owner;
	public final Object payload;

	/**
     * Constructs a new DialogCancelHandler.
     */
	public DialogCancelHandler(Object owner, int kind, Object payload) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
	}

	/**
	 * kind fixes the expected owner and payload types.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		switch (kind) {
		// Any other kind cancels the request and closes the WebAuthClient's activity.
		default:
			((SslErrorHandler) payload).cancel();
			((WebAuthClient) owner).activity.finish();
			break;
		}
	}

}
