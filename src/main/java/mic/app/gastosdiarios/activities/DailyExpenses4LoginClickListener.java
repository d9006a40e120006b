/*
 * Routes a click on ActivityDailyExpenses4Login by kind: 0 closes the progress view through
 * onProgressCloseClick, and any other value goes back.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class DailyExpenses4LoginClickListener implements View.OnClickListener {
	public final int				     kind;
	public final ActivityDailyExpenses4Login			activity;

	public DailyExpenses4LoginClickListener(ActivityDailyExpenses4Login activityDailyExpenses4Login, int kind) {
		this.kind = kind;
		this.activity = activityDailyExpenses4Login;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ActivityDailyExpenses4Login.onProgressCloseClick(activity, view);
				return;
			// Every kind except 0 lands here.
			default:
				ActivityDailyExpenses4Login.onBackClick(activity, view);
				return;
		}
	}
}
