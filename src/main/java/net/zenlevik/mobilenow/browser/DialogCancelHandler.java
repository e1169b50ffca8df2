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
	 * kind fixes the expected owner and payload types. Kinds 0 and 1 match DialogClickHandler's
	 * kinds 1 and 0.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		switch (kind) {
		case 0:
			CertDialogController controller = (CertDialogController) owner;
			controller.pendingName = null;
			controller.pendingPath = null;
			controller.showCertificate(null, (CertificateInfo) payload, false);
			break;
		case 1:
			controller = (CertDialogController) owner;
			controller.sslHost = null;
			controller.sslUrl = null;
			controller.sslTitle = null;
			controller.sslMessage = null;
			// Note: We're also handling onClick events.
			((SslErrorHandler) payload).cancel();
			break;
		case 2:
			// The session state is set before the host callbacks run, so both callbacks see state
			// 1.
			SslErrorHost host = (SslErrorHost) owner;
			((SslErrorHandler) payload).cancel();
			CertificateInfo info = host.certInfo;
			info.session.state = 1;
			info.host.onAccepted(info);
			info.host.onRejected(info);
			break;
		// Any other kind cancels the request and closes the WebAuthClient's activity.
		default:
			((SslErrorHandler) payload).cancel();
			((WebAuthClient) owner).activity.finish();
			break;
		}
	}

}
