/*
 * Forwards a row selection in a dialog list to FragmentAddExpense. It hands over the records list,
 * the dialog, and the adapter's position and id, so the fragment can find the picked entry. Index
 * 0 calls the account handler and any other index calls the category handler.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class AddExpenseItemClickListener implements AdapterView.OnItemClickListener {

    public final int caseIndex;
    public final FragmentAddExpense addExpenseFragment;
    /**
     * Holds the same ArrayList that was passed in, so later changes to that list are seen at click
     * time.
     */
    public final List records;
    public final Dialog dialog;

    public AddExpenseItemClickListener(FragmentAddExpense addExpenseFragment, ArrayList records, Dialog dialog, int index) {
        this.caseIndex = index;
        this.addExpenseFragment = addExpenseFragment;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (caseIndex) {
            case 0:
                addExpenseFragment.onAccountItemClick(records, dialog, adapterView, view, position, id);
                break;
            default:
                addExpenseFragment.onCategoryItemClick(records, dialog, adapterView, view, position, id);
                break;
        }
    }
}
