package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Routes clicks on the home screen to one of eight FragmentHome handlers by kind.
 */
public final class HomeClickListener implements View.OnClickListener {
    // Selects which FragmentHome click handler is called
    public final int kind;
    public final FragmentHome fragment;

    public HomeClickListener(FragmentHome fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 6 map one to one; 7 and every unlisted value go to onCardViewsClick.
        switch(kind) {
            case 0:
                FragmentHome.openLastFragment(this.fragment, v);
                return;
            case 1:
                FragmentHome.onAddIncomeClick(this.fragment, v);
                return;
            case 2:
                FragmentHome.onAddExpenseClick(this.fragment, v);
                return;
            case 3:
                FragmentHome.onTransferClick(this.fragment, v);
                return;
            case 4:
                FragmentHome.onLicenseClick(this.fragment, v);
                return;
            case 5:
                FragmentHome.onAccountsClick(this.fragment, v);
                return;
            case 6:
                FragmentHome.onDateClick(this.fragment, v);
                return;
            default:
                FragmentHome.onCardViewsClick(this.fragment, v);
        }
    }
}
