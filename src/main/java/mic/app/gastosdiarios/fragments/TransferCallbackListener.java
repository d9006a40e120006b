/*
 * A single instance can serve as the transfer screen's calculator, time picker, calendar and save
 * listener. Each callback passes its arguments unchanged to one FragmentTransfer method and
 * returns, with no state of its own.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.activities.OnSaveListener;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;

/**
 * Forwards the calculator, time, date and save callbacks to FragmentTransfer.
 **/
public final class TransferCallbackListener implements DialogCalculator.OnUpdateResultListener, TimePickerDialog.OnTimeSetListener, DialogCalendar.OnUpdateDateListener, OnSaveListener {
    /**
     * Every callback goes to this one fragment.
     */
    public final FragmentTransfer fragment;

    public TransferCallbackListener(FragmentTransfer fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(RadialPickerLayout layout, int hour, int minute, int second) {
        // The picker layout is passed along with hour, minute and second, and no field is altered
        // here.
        this.fragment.updateTime(layout, hour, minute, second);
    }

    @Override
    public final void onUpdateDate(String dateStr) {
        this.fragment.updateDate(dateStr);
    }

    @Override
    public final void onUpdateResult(String amount) {
        // The calculator result arrives as a string and is handed over unparsed.
        this.fragment.updateAmountFromCalculator(amount);
    }

    @Override
    public final void save() {
        // save takes no arguments, so the fragment works only from values it already holds.
        this.fragment.saveTransfer();
    }
}
