/*
 * Adapts four callback interfaces (calendar date, time picker, calculator result and exchange-rate
 * completion) to a single FragmentAccounts, so one object can be handed to each dialog or request.
 * Each callback forwards its arguments unchanged to a matching owner method. The listener keeps no
 * state beyond the owner reference.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.utils.RequestExchangeRate;

public final class AccountsCallbackListener implements DialogCalendar.OnUpdateDateListener,
        TimePickerDialog.OnTimeSetListener, DialogCalculator.OnUpdateResultListener,
        RequestExchangeRate.OnFinished {
    public final FragmentAccounts owner;
    public AccountsCallbackListener(FragmentAccounts owner) {
        this.owner = owner;
    }
    @Override
    public void onUpdateDate(String date) {
        owner.onDateSelected(date);
    }
    @Override
    public void onTimeSet(RadialPickerLayout view, int hours, int minutes, int seconds) {
        owner.onTimeSet(view, hours, minutes, seconds);
    }
    @Override
    public void onUpdateResult(String result) {
        owner.onCalculatorResult(result);
    }
    @Override
    public void onFinish(Boolean success, String exchangeRate) {
        owner.onRateSaved(success, exchangeRate);
    }
}
