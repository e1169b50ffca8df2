package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

/**
 * OnCancelListener that clears the controller's dialogs and optionally shows the SSL dialog again.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	public final CertDialogController owner;
	public final boolean flag;

	/**
     * Constructs a new DialogCancelListener.
     */
	public DialogCancelListener(CertDialogController controller, boolean restoreDialog) {
		this.owner = controller;
		this.flag = restoreDialog;
	}

	/**
	 * Clears both dialog references before any new SSL dialog is shown. With flag false the SSL
	 * prompt stays closed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.alertDialog = null;
		owner.dialog = null;
		if (flag) {
			owner.showSslDialog(owner.sslUrl, owner.sslTitle, owner.sslMessage);
		}
	}
}
