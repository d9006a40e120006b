package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Shared click listener for the add-income form controls, routed by the index fixed at
 * construction.
 */
public final class AddIncomeClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAddIncome addIncomeFragment;

    public AddIncomeClickListener(FragmentAddIncome addIncomeFragment, int index) {
        this.caseIndex = index;
        this.addIncomeFragment = addIncomeFragment;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 0 to 7 mirror the add-expense listener's mapping; any other value falls through
        // to cancel.
        switch (this.caseIndex) {
            case 0:
                FragmentAddIncome.onAccountClick(addIncomeFragment, v);
                break;
            case 1:
                FragmentAddIncome.onCategoryClick(addIncomeFragment, v);
                break;
            case 2:
                FragmentAddIncome.onDateClick(addIncomeFragment, v);
                break;
            case 3:
                FragmentAddIncome.onTimeClick(addIncomeFragment, v);
                break;
            case 4:
                FragmentAddIncome.onAmountClick(addIncomeFragment, v);
                break;
            case 5:
                FragmentAddIncome.onDetailClick(addIncomeFragment, v);
                break;
            case 6:
                FragmentAddIncome.onSaveClick(addIncomeFragment, v);
                break;
            case 7:
                FragmentAddIncome.onCalculatorClick(addIncomeFragment, v);
                break;
            default:
                FragmentAddIncome.onCancelClick(addIncomeFragment, v);
                break;
        }
    }
}
