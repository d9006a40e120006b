package mic.app.gastosdiarios.activities;

/**
 * Deferred task for ActivityStore. Kinds 0 to 2 are query, restore done and query products. Any
 * other value shows the thanks dialog.
 */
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
				ActivityStore.callQueryGooglePlayProducts(activityStore);
				return;
			case 1:
				ActivityStore.invokeRestoreDone(activityStore);
				return;
			case 2:
				ActivityStore.invokeQueryProducts(activityStore);
				return;
			default:
				ActivityStore.invokeShowDialogThanks(activityStore);
				return;
		}
	}
}
