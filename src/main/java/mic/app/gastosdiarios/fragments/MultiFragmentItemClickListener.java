/*
 * Serves item clicks for menus and list dialogs across six fragments and a records menu with one
 * class, whose what code names both the owner type and the widget type. Owner and widget are
 * stored untyped and cast in onItemClick. The pair given to the constructor must match the code,
 * or the cast throws ClassCastException.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;

import mic.app.gastosdiarios.utils.MenuRecords;

public final class MultiFragmentItemClickListener implements AdapterView.OnItemClickListener {
    public final Object fragment;
    public final Object widget;
    public final int what;
    /**
     * Argument order is code, then owner, then widget: for example 1 with a FragmentBudgets and
     * its Dialog, or 0 with a FragmentAccounts and its PopupWindow.
     */
    public MultiFragmentItemClickListener(int what, Object fragment, Object widget) {
        this.what = what;
        this.fragment = fragment;
        this.widget = widget;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The owner and widget types depend on the selected variant.
        switch (what) {
            // Codes 0, 3 and 4 carry a PopupWindow; codes 1, 2 and the default carry a Dialog;
            // code 5 carries a Button.
            case 0:
                ((FragmentAccounts) fragment).onMenuItem((PopupWindow) widget,
                        parent, view, position, id);
                break;
            case 1:
                ((FragmentBudgets) fragment).periodSelected((Dialog) widget, parent,
                        view, position, id);
                break;
            case 2:
                ((FragmentCurrencyFormat) fragment).handleDecimalsSelected(
                        (Dialog) widget, parent, view, position, id);
                break;
            case 3:
                ((FragmentHome) fragment).selectDatePeriod((PopupWindow) widget, parent,
                        view, position, id);
                break;
            case 4:
                ((FragmentMovementList) fragment).onPopupMenuItemSelected((PopupWindow) widget,
                        parent, view, position, id);
                break;
            case 5:
                ((FragmentTrends) fragment).onOptionSelected((Button) widget, parent, view,
                        position, id);
                break;
            // Every code from 6 up, and any negative, reaches MenuRecords, which is not a
            // fragment.
            default:
                ((MenuRecords) fragment).onMenuItemClick((Dialog) widget, parent, view, position, id);
                break;
        }
    }
}
