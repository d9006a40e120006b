/*
 * Forwards picks from the year and month list dialogs of FragmentTrends to the fragment, passing
 * the captured entries and dialog ahead of the click details. Code 0 selects the year handler and
 * any other value the month handler. The what field is final, so one instance serves one list.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class TrendsListItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentTrends fragment;
    public final List entries;
    public final Dialog dialog;
    public final int what;
    public TrendsListItemClickListener(FragmentTrends fragment, List entries, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (what) {
            case 0:
                fragment.onYearItemSelected(entries, dialog,
                        parent, view, position, id);
                break;
            default:
                fragment.onMonthItemSelected(entries, dialog, parent,
                        view, position, id);
                break;
        }
    }
}
