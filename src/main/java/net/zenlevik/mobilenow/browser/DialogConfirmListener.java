package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

/**
 * OnClickListener that clears the controller's dialogs and optionally
 * shows the SSL dialog again.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {

	public final CertDialogController owner;
	public final boolean flag;

	/**
     * Constructs a new DialogConfirmListener.
     */
	public DialogConfirmListener(CertDialogController controller,
			boolean restoreDialog) {
		this.owner = controller;
		this.flag = restoreDialog;
	}

	/**
	 * Does the same clearing as DialogCancelListener, but on a button click. When flag is true,
	 * the sslUrl, sslTitle and sslMessage fields are passed back to showSslDialog, so they should
	 * still be set.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.alertDialog = null;
		owner.dialog = null;
		if (flag) {
			owner.showSslDialog(owner.sslUrl, owner.sslTitle, owner.sslMessage);
		}
	}
}
