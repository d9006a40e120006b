/*
 * Posted work for ActivityStore chosen by kind: 0 queries Google Play products, 1 reports a
 * finished restore, 2 runs the product query, and any other value builds the thanks dialog.
 */
package mic.app.gastosdiarios.activities;

public final class StoreRunnable implements Runnable {
	public final int		     kind;
	public final ActivityStore		activity;

	public StoreRunnable(ActivityStore activityStore, int i) {
		this.kind = i;
		this.activity = activityStore;
	}

	@Override // java.lang.Runnable
	public final void run() {
		int i = this.kind;
		ActivityStore activityStore = this.activity;
		switch (i) {
			case 0:
				activityStore.queryGooglePlayProducts();
				return;
			case 1:
				activityStore.onRestoreDone();
				return;
			case 2:
				activityStore.runQueryProducts();
				return;
			default:
				activityStore.buildThanksDialog();
				return;
		}
	}
}
