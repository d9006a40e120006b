/*
 * Item click listener for the budgets screen's selection dialogs. It forwards the tapped row, the
 * list behind it and the open dialog to FragmentBudgets.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class BudgetsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final FragmentBudgets fragment;
    public final List items;
    public final Dialog dialog;

    /**
     * Accepts any List, whereas the agenda and income item listeners take an ArrayList.
     */
    public BudgetsItemClickListener(FragmentBudgets fragment, List items, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View clickView, int position, long id) {
        // Kind 0 selects an account and 1 a month. Any other value selects a category.
        switch(kind) {
            case 0:
                this.fragment.accountSelected(this.items, this.dialog, parent, clickView, position, id);
                return;
            case 1:
                this.fragment.monthSelected(this.items, this.dialog, parent, clickView, position, id);
                return;
            default:
                this.fragment.categorySelected(this.items, this.dialog, parent, clickView, position, id);
        }
    }
}
