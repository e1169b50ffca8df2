package net.zenlevik.mobilenow.browser;

import android.app.Activity;

import java.util.TimerTask;

import app.dispatch.TaskRunner;
import net.zenlevik.mobilenow.portal.SmsInputDialog;
import app.vpn.ui.StatusFragment;

/**
 * A timer task that runs one of several actions, chosen by its kind.
 */
public final class DelayedAction extends TimerTask {
	/**
	 * 0 finishes an activity (the browser's OpenCertActivity), 1 posts work to an SmsInputDialog,
	 * and any other value updates StatusFragment stats.
	 */
	public final int kind;
	public final Object target;

	/**
     * Constructs a new DelayedAction.
     */
	public DelayedAction(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		// Runs on the timer thread, so kind 1 hands its work to the UI thread.
		switch (kind) {
		case 0:
			((Activity) this.target).finish();
			break;
		case 1:
			((SmsInputDialog) this.target).runOnUiThread(new TaskRunner(23,
					this));
			break;
		default:
			((StatusFragment) this.target).updateStats();
		}
	}

}
