package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;

/**
 * OnClickListener for the cancel buttons of the change-password host picker (kind 3) and the
 * certificate import prompt (kind 4): both just close the dialog.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
	public final int kind;

	/**
     * Constructs a new DialogCancelListener.
     */
	public DialogCancelListener(int kind) {
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
