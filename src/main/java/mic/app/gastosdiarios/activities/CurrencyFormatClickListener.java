package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityCurrencyFormat. Kind 0 navigates back, and any other value adds a
 * currency.
 */
public final class CurrencyFormatClickListener implements View.OnClickListener {
	public final int			     kind;
	public final ActivityCurrencyFormat			activity;

	public CurrencyFormatClickListener(ActivityCurrencyFormat activityCurrencyFormat, int i) {
		this.kind = i;
		this.activity = activityCurrencyFormat;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.kind;
		ActivityCurrencyFormat activityCurrencyFormat = this.activity;
		switch (i) {
			case 0:
				ActivityCurrencyFormat.navigateBack(activityCurrencyFormat, view);
				return;
			default:
				ActivityCurrencyFormat.addCurrency(activityCurrencyFormat, view);
				return;
		}
	}
}
