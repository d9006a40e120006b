/*
 * Connects dialog buttons to FragmentAddExpense, passing the dialog captured at construction
 * together with the clicked view. Index 0 saves, 1 deletes, and any other index cancels.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class AddExpenseDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAddExpense addExpenseFragment;
    public final Dialog dialog;

    public AddExpenseDialogClickListener(FragmentAddExpense addExpenseFragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.addExpenseFragment = addExpenseFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Because cancel is the default, an unexpected index never reaches the save or delete
        // path.
        switch (this.caseIndex) {
            case 0:
                addExpenseFragment.onDialogSaveClick(dialog, v);
                break;
            case 1:
                addExpenseFragment.onDialogDeleteClick(dialog, v);
                break;
            default:
                addExpenseFragment.onDialogCancelClick(dialog, v);
                break;
        }
    }
}
