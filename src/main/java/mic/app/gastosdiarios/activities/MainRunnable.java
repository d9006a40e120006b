package mic.app.gastosdiarios.activities;

/**
 * Deferred task for ActivityMain. Kind 0 runs startup and kind 1 runs refresh. Any other value
 * runs the update task.
 */
public final class MainRunnable implements Runnable {
	public final int		     kind;
	public final ActivityMain		activity;

	public MainRunnable(ActivityMain activityMain, int i) {
		this.kind = i;
		this.activity = activityMain;
	}

	@Override // java.lang.Runnable
	public final void run() {
		int i = this.kind;
		ActivityMain activityMain = this.activity;
		switch (i) {
			case 0:
				activityMain.runStartupTask();
				return;
			case 1:
				activityMain.runRefreshTask();
				return;
			default:
				activityMain.runUpdateTask();
				return;
		}
	}
}
