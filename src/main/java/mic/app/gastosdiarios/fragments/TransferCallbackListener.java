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
     * Every callback goes to this one fragment through its static route methods.
     */
    public final FragmentTransfer fragment;

    public TransferCallbackListener(FragmentTransfer fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(RadialPickerLayout layout, int hour, int minute, int second) {
        FragmentTransfer.routeTimePicked(this.fragment, layout, hour, minute, second);
    }

    @Override
    public final void onUpdateDate(String dateStr) {
        // The date comes as a string from the calendar and is passed on unparsed.
        FragmentTransfer.routeCalendarDate(this.fragment, dateStr);
    }

    @Override
    public final void onUpdateResult(String amount) {
        FragmentTransfer.routeCalculatorResult(this.fragment, amount);
    }

    @Override
    public final void save() {
        FragmentTransfer.routeSaveTransfer(this.fragment);
    }
}
