package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Shared click listener for the accounts fragment; one instance per view, with the case index
 * fixed at construction choosing the handler.
 */
public final class AccountsClickListener implements View.OnClickListener {

    // Selects which handler of the fragment runs on click.
    public final int caseIndex;
    public final FragmentAccounts fragment;

    public AccountsClickListener(FragmentAccounts fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 0 to 10 map to named handlers; any other value, including negatives, falls
        // through to the menu handler.
        switch (this.caseIndex) {
            case 0:
                FragmentAccounts.handleToastClick(fragment, v);
                break;
            case 1:
                FragmentAccounts.handleIconClick(fragment, v);
                break;
            case 2:
                FragmentAccounts.handleTypesClick(fragment, v);
                break;
            case 3:
                FragmentAccounts.handleCurrencyClick(fragment, v);
                break;
            case 4:
                FragmentAccounts.handleSaveClick(fragment, v);
                break;
            case 5:
                FragmentAccounts.handleCloseEdit(fragment, v);
                break;
            case 6:
                FragmentAccounts.handleCalculatorClick(fragment, v);
                break;
            case 7:
                FragmentAccounts.handleSourceClick(fragment, v);
                break;
            case 8:
                FragmentAccounts.handleTargetClick(fragment, v);
                break;
            case 9:
                FragmentAccounts.handleTransferDateClick(fragment, v);
                break;
            case 10:
                FragmentAccounts.handleTransferTimeClick(fragment, v);
                break;
            // Catch-all branch, so an index outside 0 to 10 silently routes to the menu handler.
            default:
                FragmentAccounts.handleMenuClick(fragment, v);
                break;
        }
    }
}
