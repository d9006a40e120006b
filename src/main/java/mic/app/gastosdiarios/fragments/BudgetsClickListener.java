package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Routes clicks on the budgets screen to one of seven FragmentBudgets handlers.
 */
public final class BudgetsClickListener implements View.OnClickListener {
    // Selects which FragmentBudgets click handler is called
    public final int kind;
    public final FragmentBudgets fragment;

    public BudgetsClickListener(FragmentBudgets fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 5 map one to one; 6 and any unlisted value go to onEditPeriodClick.
        switch(kind) {
            case 0:
                FragmentBudgets.onAddButtonClick(this.fragment, v);
                return;
            case 1:
                FragmentBudgets.onPreviousMonthClick(this.fragment, v);
                return;
            case 2:
                FragmentBudgets.onNextMonthClick(this.fragment, v);
                return;
            case 3:
                FragmentBudgets.onMonthsButtonClick(this.fragment, v);
                return;
            case 4:
                FragmentBudgets.onEditAccountClick(this.fragment, v);
                return;
            case 5:
                FragmentBudgets.onEditCategoryClick(this.fragment, v);
                return;
            default:
                FragmentBudgets.onEditPeriodClick(this.fragment, v);
        }
    }
}
