/*
 * Turns a tap on a list row in a selection dialog into a call to one of six
 * FragmentFrequentRecords select methods, chosen by the index. Each call receives the records list
 * given at construction, the dialog, and the adapter view, row view, position and id unchanged.
 * The fragment can then look up the chosen row in that list.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class FrequentRecordsItemClickListener implements AdapterView.OnItemClickListener {

    public final int caseIndex;
    public final FragmentFrequentRecords fragment;
    /**
     * Stored as a raw List and not copied, so its elements are untyped here and each select method
     * decides how to read them.
     */
    public final List records;
    public final Dialog dialog;

    public FrequentRecordsItemClickListener(FragmentFrequentRecords fragment, List records, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.records = records;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Index 0 selects an account, 1 a category, 2 a type, 3 a year, 4 a month; any other
        // value selects a day.
        switch (caseIndex) {
            case 0:
                fragment.selectAccountItem(records, dialog, parent, itemView, position, id);
                break;
            case 1:
                fragment.selectCategoryItem(records, dialog, parent, itemView, position, id);
                break;
            case 2:
                fragment.selectTypeItem(records, dialog, parent, itemView, position, id);
                break;
            case 3:
                fragment.selectYearItem(records, dialog, parent, itemView, position, id);
                break;
            case 4:
                fragment.selectMonthItem(records, dialog, parent, itemView, position, id);
                break;
            default:
                fragment.selectDayItem(records, dialog, parent, itemView, position, id);
                break;
        }
    }
}
