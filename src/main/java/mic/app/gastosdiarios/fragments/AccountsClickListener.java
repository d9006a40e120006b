/*
 * Routes a click to one of twelve handlers on a FragmentAccounts, so one listener class can serve
 * many views. The index fixed at construction picks the handler and never changes, and each
 * handler gets the clicked view unchanged.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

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
        // Indices 0 through 10 each map to their own handler. Any other value, negative or above
        // 10, falls to the menu handler, so a wrong index runs the menu handler instead of
        // throwing.
        switch (this.caseIndex) {
            case 0:
                fragment.onToastClick(v);
                break;
            case 1:
                fragment.onIconClick(v);
                break;
            case 2:
                fragment.onTypesClick(v);
                break;
            case 3:
                fragment.onCurrencyClick(v);
                break;
            case 4:
                fragment.onSaveClick(v);
                break;
            case 5:
                fragment.onCloseEdit(v);
                break;
            case 6:
                fragment.onCalculatorClick(v);
                break;
            case 7:
                fragment.onSourceClick(v);
                break;
            case 8:
                fragment.onTargetClick(v);
                break;
            case 9:
                fragment.onTransferDateClick(v);
                break;
            case 10:
                fragment.onTransferTimeClick(v);
                break;
            default:
                fragment.onMenuClick(v);
                break;
        }
    }
}
