/*
 * Routes ActivityPassword clicks by kind: 0 calls handleCounterClick, and any other value starts
 * recovery through onRecoverClick.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class PasswordClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityPassword			activity;

	public PasswordClickListener(ActivityPassword activityPassword, int kind) {
		this.kind = kind;
		this.activity = activityPassword;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				activity.handleCounterClick(view);
				return;
			default:
				activity.onRecoverClick(view);
				return;
		}
	}
}
