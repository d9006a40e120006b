package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityPassword. Kind 0 handles the counter, and any other value shows the
 * confirm mail dialog.
 */
public final class PasswordClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityPassword			activity;

	public PasswordClickListener(ActivityPassword activityPassword, int i) {
		this.kind = i;
		this.activity = activityPassword;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityPassword activityPassword = this.activity;
		switch (i) {
			case 0:
				activityPassword.handleCounterClick(view);
				return;
			default:
				activityPassword.onRecoverClick(view);
				return;
		}
	}
}
