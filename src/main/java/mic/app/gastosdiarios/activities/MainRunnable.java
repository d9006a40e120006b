/*
 * Posted work for ActivityMain: kind 0 runs the startup task, 1 the refresh task, and any other
 * value the update task.
 */
package mic.app.gastosdiarios.activities;

public final class MainRunnable implements Runnable {
	public final int		     kind;
	public final ActivityMain		activity;

	public MainRunnable(ActivityMain activityMain, int kind) {
		this.kind = kind;
		this.activity = activityMain;
	}

	@Override // java.lang.Runnable
	public final void run() {
		switch (kind) {
			case 0:
				activity.runStartupTask();
				return;
			case 1:
				activity.runRefreshTask();
				return;
			default:
				activity.runUpdateTask();
				return;
		}
	}
}
