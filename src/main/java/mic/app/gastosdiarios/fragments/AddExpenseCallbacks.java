/*
 * Adapts the time picker, calendar, calculator and save listener interfaces onto one
 * FragmentAddExpense, so a single object can be registered with each dialog. Every callback passes
 * its arguments straight to the matching fragment method and returns nothing.
 */
package mic.app.gastosdiarios.fragments;

import mic.app.gastosdiarios.activities.OnSaveListener;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;

public final class AddExpenseCallbacks implements DialogCalculator.OnUpdateResultListener,
        TimePickerDialog.OnTimeSetListener, OnSaveListener, DialogCalendar.OnUpdateDateListener {

    public final FragmentAddExpense addExpenseFragment;

    /**
     * No callback checks the fragment for null, so passing null here makes the first callback
     * throw a NullPointerException.
     */
    public AddExpenseCallbacks(FragmentAddExpense addExpenseFragment) {
        this.addExpenseFragment = addExpenseFragment;
    }

    @Override
    public final void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        addExpenseFragment.onTimeSelected(view, hour, minute, second);
    }

    @Override
    public final void onUpdateDate(String value) {
        addExpenseFragment.onDateSelected(value);
    }

    @Override
    public final void onUpdateResult(String result) {
        addExpenseFragment.onCalculatorResult(result);
    }

    @Override
    public final void save() {
        addExpenseFragment.saveRecord();
    }
}
