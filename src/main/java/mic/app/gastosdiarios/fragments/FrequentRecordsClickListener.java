/*
 * Dispatches clicks on the frequent-records screen to one of nine FragmentFrequentRecords
 * handlers, using the index fixed at construction. The clicked view goes through unchanged.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class FrequentRecordsClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentFrequentRecords fragment;

    public FrequentRecordsClickListener(FragmentFrequentRecords fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indices 0 to 7 are add, account, category, type, amount, date, time and save. Any other
        // value, including negatives, runs the cancel handler, so an out-of-range index never
        // saves.
        switch (this.caseIndex) {
            case 0:
                fragment.onAddClick(v);
                break;
            case 1:
                fragment.onAccountClick(v);
                break;
            case 2:
                fragment.onCategoryClick(v);
                break;
            case 3:
                fragment.onTypeClick(v);
                break;
            case 4:
                fragment.onAmountClick(v);
                break;
            case 5:
                fragment.onDateClick(v);
                break;
            case 6:
                fragment.onTimeClick(v);
                break;
            case 7:
                fragment.onSaveClick(v);
                break;
            default:
                fragment.onCancelClick(v);
                break;
        }
    }
}
