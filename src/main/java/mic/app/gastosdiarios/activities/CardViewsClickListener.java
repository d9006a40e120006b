/*
 * Dispatches a click to ActivityCardViews' static handlers by kind: 0 navigates up, 1 opens the
 * reset dialog, and anything else navigates back.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

public final class CardViewsClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityCardViews			activity;

	public CardViewsClickListener(ActivityCardViews activityCardViews, int kind) {
		this.kind = kind;
		this.activity = activityCardViews;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ActivityCardViews.navigateUp(activity, view);
				return;
			case 1:
				ActivityCardViews.openResetDialog(activity, view);
				return;
			// Any kind other than 0 or 1, e.g. 2 or -1, ends here.
			default:
				ActivityCardViews.navigateBack(activity, view);
				return;
		}
	}
}
