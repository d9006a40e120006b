/*
 * Handles item taps in the add-income screen's selection lists. Each instance is built with a
 * fixed kind and passes the tapped row to FragmentAddIncome along with the item list and dialog
 * captured when it was created.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class AddIncomeItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final FragmentAddIncome fragment;
    public final List items;
    public final Dialog dialog;

    public AddIncomeItemClickListener(FragmentAddIncome fragment, ArrayList items, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Kind 0 goes to account selection. Every other value, not only 1, falls through to
        // category selection.
        switch(kind) {
            case 0:
                this.fragment.onAccountSelected(this.items, this.dialog, parent, view, position, id);
                return;
            default:
                this.fragment.onCategorySelected(this.items, this.dialog, parent, view, position, id);
                return;
        }
    }
}
