package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityPrivacyPolicy. Kinds 0 to 2 are main, close and privacy link. Any
 * other value opens the terms link.
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityPrivacyPolicy			activity;

	public PrivacyPolicyClickListener(ActivityPrivacyPolicy activityPrivacyPolicy, int i) {
		this.kind = i;
		this.activity = activityPrivacyPolicy;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityPrivacyPolicy activityPrivacyPolicy = this.activity;
		switch (i) {
			case 0:
				activityPrivacyPolicy.onAgreeClick(view);
				return;
			case 1:
				activityPrivacyPolicy.onDisagreeClick(view);
				return;
			case 2:
				activityPrivacyPolicy.onPrivacyPolicyClick(view);
				return;
			default:
				activityPrivacyPolicy.onTermsOfUseClick(view);
				return;
		}
	}
}
