/*
 * Routes item clicks in one of two FragmentAccounts selection lists to the matching handler,
 * chosen by the what code fixed at construction. The entries list and dialog bound when the
 * listener was made are passed through with the click's parent, view, position and id.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class AccountsItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentAccounts fragment;
    public final List entries;
    public final Dialog dialog;
    public final int what;
    public AccountsItemClickListener(FragmentAccounts fragment, List entries, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 0 selects the currency handler; every other value, not only 1, falls through to the type
        // handler.
        switch (what) {
            case 0:
                fragment.onCurrencySelected(entries,
                        dialog, parent, view, position, id);
                break;
            default:
                fragment.onTypeSelected(entries,
                        dialog, parent, view, position, id);
                break;
        }
    }
}
