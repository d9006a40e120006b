/*
 * Shared click listener for the budgets screen's buttons; the kind fixed in the constructor
 * decides which FragmentBudgets action runs. Unlike the agenda listener, the clicked view is
 * dropped, and every handler here is called with no arguments.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class BudgetsClickListener implements View.OnClickListener {
    // Selects which FragmentBudgets click handler is called
    public final int kind;
    /**
     * This is the only target of every click. The listener keeps no other state besides the kind.
     */
    public final FragmentBudgets fragment;

    public BudgetsClickListener(FragmentBudgets fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 5 map one to one; 6 and any unlisted value go to periodClick.
        switch(kind) {
            case 0:
                this.fragment.addBudgetClick();
                return;
            case 1:
                this.fragment.previousMonth();
                return;
            case 2:
                this.fragment.nextMonth();
                return;
            case 3:
                this.fragment.monthsClick();
                return;
            case 4:
                this.fragment.accountsClick();
                return;
            case 5:
                this.fragment.categoryClick();
                return;
            default:
                this.fragment.periodClick();
        }
    }
}
