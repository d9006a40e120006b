package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityDailyExpenses4Login. Kind 0 closes the progress view, and any other
 * value goes back.
 */
public final class DailyExpenses4LoginClickListener implements View.OnClickListener {
	public final int				     kind;
	public final ActivityDailyExpenses4Login			activity;

	public DailyExpenses4LoginClickListener(ActivityDailyExpenses4Login activityDailyExpenses4Login, int i) {
		this.kind = i;
		this.activity = activityDailyExpenses4Login;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityDailyExpenses4Login activityDailyExpenses4Login = this.activity;
		switch (i) {
			case 0:
				ActivityDailyExpenses4Login.onProgressCloseClick(activityDailyExpenses4Login, view);
				return;
			default:
				ActivityDailyExpenses4Login.onBackClick(activityDailyExpenses4Login, view);
				return;
		}
	}
}
