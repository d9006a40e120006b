/*
 * Shared click listener for the home screen. Each instance holds a FragmentHome and a kind fixed
 * at construction. A click calls the fragment method that kind selects, always passing the clicked
 * view, so one class stands in for eight handlers.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    // Selects which FragmentHome click handler is called
    public final int kind;
    /**
     * This is the only object clicks are routed to. Nothing else is kept besides the kind.
     */
    public final FragmentHome fragment;

    public HomeClickListener(FragmentHome fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 6 map one to one; 7 and every unlisted value go to openCardViews.
        switch(kind) {
            case 0:
                this.fragment.changeToLastFragment(v);
                return;
            case 1:
                this.fragment.changeToAddIncome(v);
                return;
            case 2:
                this.fragment.changeToAddExpense(v);
                return;
            case 3:
                this.fragment.changeToTransfer(v);
                return;
            case 4:
                this.fragment.openLicenseActivity(v);
                return;
            case 5:
                this.fragment.openAccountsPopup(v);
                return;
            case 6:
                this.fragment.openDateDialog(v);
                return;
            default:
                this.fragment.openCardViews(v);
        }
    }
}
