/*
 * Deletes one download through its AppHelper when run.
 */
package app.core2;

public final class RetryTask implements Runnable {
	public final AppHelper owner;
	public final long id;

	public RetryTask(AppHelper owner, long id) {
		this.owner = owner;
		this.id = id;
	}

	@Override
	public final void run() {
		owner.deleteDownload(id);
	}
}
