/*
 * Routes clicks on the income screen the same way AddExpenseClickListener does for expenses. The
 * construction-time index chooses one of nine FragmentAddIncome handlers, and the clicked view is
 * passed through unchanged.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class AddIncomeClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentAddIncome addIncomeFragment;

    public AddIncomeClickListener(FragmentAddIncome addIncomeFragment, int index) {
        this.caseIndex = index;
        this.addIncomeFragment = addIncomeFragment;
    }

    @Override
    public final void onClick(View v) {
        // Indices 0 to 7 are explicit, in the order account, category, date, time, amount, detail,
        // save, calculator. Every other value, including negatives, runs the cancel handler.
        switch (this.caseIndex) {
            case 0:
                addIncomeFragment.onAccountClick(v);
                break;
            case 1:
                addIncomeFragment.onCategoryClick(v);
                break;
            case 2:
                addIncomeFragment.onDateClick(v);
                break;
            case 3:
                addIncomeFragment.onTimeClick(v);
                break;
            case 4:
                addIncomeFragment.onAmountClick(v);
                break;
            case 5:
                addIncomeFragment.onDetailClick(v);
                break;
            case 6:
                addIncomeFragment.onSaveClick(v);
                break;
            case 7:
                addIncomeFragment.onCalculatorClick(v);
                break;
            default:
                addIncomeFragment.onCancelClick(v);
                break;
        }
    }
}
