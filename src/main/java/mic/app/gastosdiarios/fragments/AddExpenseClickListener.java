package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Shared click listener for the add-expense form controls, routed by the index fixed at
 * construction.
 */
public final class AddExpenseClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAddExpense fragment;

    public AddExpenseClickListener(FragmentAddExpense fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 0 to 7 map to named handlers; any other value falls through to cancel.
        switch (this.caseIndex) {
            case 0:
                FragmentAddExpense.onAccountClick(fragment, v);
                break;
            case 1:
                FragmentAddExpense.onCategoryClick(fragment, v);
                break;
            case 2:
                FragmentAddExpense.onDateClick(fragment, v);
                break;
            case 3:
                FragmentAddExpense.onTimeClick(fragment, v);
                break;
            case 4:
                FragmentAddExpense.onAmountClick(fragment, v);
                break;
            case 5:
                FragmentAddExpense.onDetailClick(fragment, v);
                break;
            case 6:
                FragmentAddExpense.onSaveClick(fragment, v);
                break;
            case 7:
                FragmentAddExpense.onCalculatorClick(fragment, v);
                break;
            default:
                FragmentAddExpense.onCancelClick(fragment, v);
                break;
        }
    }
}
