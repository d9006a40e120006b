/*
 * Maps a kind to one ActivityPrivacyPolicy action: 0 agrees, 1 disagrees, 2 opens the privacy
 * policy, and any other value opens the terms of use.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityPrivacyPolicy			activity;

	public PrivacyPolicyClickListener(ActivityPrivacyPolicy activityPrivacyPolicy, int kind) {
		this.kind = kind;
		this.activity = activityPrivacyPolicy;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				activity.onAgreeClick(view);
				return;
			case 1:
				activity.onDisagreeClick(view);
				return;
			case 2:
				activity.onPrivacyPolicyClick(view);
				return;
			// Kinds 3 and above, and negatives, fall here.
			default:
				activity.onTermsOfUseClick(view);
				return;
		}
	}
}
