/*
 * Income page: the expense form with sign "+", whose overrides swap in income listener and
 * callback classes. The route and on...Selected methods only forward to the expense page's
 * package-private handlers and give those classes entry points; validation and saving stay in
 * FragmentAddExpense.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;

/**
 * "Add income" page of ActivityAddRecords: the expense page with the "+" sign and its own
 * listeners.
 */
public class FragmentAddIncome extends FragmentAddExpense {

    public FragmentAddIncome() {
        // Set in the constructor, before onCreateView, so the icon, category lists, frequent
        // records and saved movements all use "+".
        sign = "+";
    }

    @Override
    protected View.OnClickListener getClickListener(int index) {
        return new AddIncomeClickListener(this, index);
    }

    @Override
    protected void registerCallbacks() {
        // One listener serves the calendar, time picker and calculator, and the activity gets it
        // as its save-income receiver.
        AddIncomeSaveListener listener = new AddIncomeSaveListener(this);
        setDialogListeners(listener, listener, listener);
        ((ActivityAddRecords) activity).setSaveIncome(listener);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemListener(ArrayList list, Dialog dialog, int index) {
        // Same indexes as the expense page: 0 for accounts and 1 for categories.
        return new AddIncomeItemClickListener(this, list, dialog, index);
    }

    void onAccountSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        onAccountItemClick(list, dialog, parent, view, position, id);
    }

    void onCategorySelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        onCategoryItemClick(list, dialog, parent, view, position, id);
    }

    void routeCalculatorResult(String result) {
        onCalculatorResult(result);
    }

    void routeCalendarDate(String date) {
        onDateSelected(date);
    }

    void routeTimePicked(RadialPickerLayout view, int hour, int minute, int second) {
        onTimeSelected(view, hour, minute, second);
    }

    void routeSaveIncome() {
        saveRecord();
    }
}
