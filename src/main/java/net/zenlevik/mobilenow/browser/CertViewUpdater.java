package net.zenlevik.mobilenow.browser;

/**
 * An action that tags the install button with Boolean.TRUE.
 */
public final class CertViewUpdater implements Runnable {
	public final int mode;
	public final AddCertActivity activity;

	/**
     * Constructs a new CertViewUpdater.
     */
	public CertViewUpdater(AddCertActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	/**
	 * Both branches set the same tag, so mode does not change the result. Touches a view, so it
	 * must run on the UI thread.
	 */
	@Override
	public void run() {
		int tagMode = this.mode;
		AddCertActivity certActivity = this.activity;
		switch (tagMode) {
		case 0:
			certActivity.installButton.setTag(Boolean.TRUE);
			break;
		default:
			certActivity.installButton.setTag(Boolean.TRUE);
		}

	}
}
