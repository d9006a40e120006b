/*
 * Lets one object be registered as the calculator, time picker, calendar and save listener at
 * once. Each callback only calls a matching route method on the fragment given at construction and
 * keeps no state of its own.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.activities.OnSaveListener;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;

/**
 * Forwards the save, calculator, time and date callbacks to FragmentAddIncome.
 **/
public final class AddIncomeSaveListener implements OnSaveListener, DialogCalculator.OnUpdateResultListener, TimePickerDialog.OnTimeSetListener, DialogCalendar.OnUpdateDateListener {
    /**
     * This strong reference keeps the fragment reachable for as long as any dialog holds this
     * listener.
     */
    public final FragmentAddIncome fragment;

    public AddIncomeSaveListener(FragmentAddIncome fragment) {
        this.fragment = fragment;
    }

    /**
     * The picker layout and all three time fields are passed on unchanged, seconds included.
     */
    @Override public final void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        this.fragment.routeTimePicked(view, hour, minute, second);
    }

    @Override public final void onUpdateDate(String date) {
        this.fragment.routeCalendarDate(date);
    }

    /**
     * The calculator result stays a string here; nothing is parsed before it is handed over.
     */
    @Override public final void onUpdateResult(String result) {
        this.fragment.routeCalculatorResult(result);
    }

    @Override public final void save() {
        this.fragment.routeSaveIncome();
    }
}
