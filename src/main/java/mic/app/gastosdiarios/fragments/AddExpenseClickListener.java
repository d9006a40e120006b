/*
 * Dispatches clicks from the add-expense screen to one of nine FragmentAddExpense handlers, chosen
 * by the index given at construction and fixed afterwards. The clicked view is passed to the
 * handler unchanged.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class AddExpenseClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAddExpense fragment;

    public AddExpenseClickListener(FragmentAddExpense fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indices 0 to 7 each have their own handler. Every other value, including negatives,
        // reaches the cancel handler, so an index of 8 and an index of 99 behave the same.
        switch (this.caseIndex) {
            case 0:
                fragment.onAccountClick(v);
                break;
            case 1:
                fragment.onCategoryClick(v);
                break;
            case 2:
                fragment.onDateClick(v);
                break;
            case 3:
                fragment.onTimeClick(v);
                break;
            case 4:
                fragment.onAmountClick(v);
                break;
            case 5:
                fragment.onDetailClick(v);
                break;
            case 6:
                fragment.onSaveClick(v);
                break;
            case 7:
                fragment.onCalculatorClick(v);
                break;
            default:
                fragment.onCancelClick(v);
                break;
        }
    }
}
