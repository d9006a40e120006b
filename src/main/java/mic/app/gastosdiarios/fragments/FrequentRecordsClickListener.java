package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Shared click listener for the frequent-records form controls, routed by the index fixed at
 * construction.
 */
public final class FrequentRecordsClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentFrequentRecords fragment;

    public FrequentRecordsClickListener(FragmentFrequentRecords fragment, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 0 to 7 map to named handlers; any other value falls through to cancel.
        switch (this.caseIndex) {
            case 0:
                FragmentFrequentRecords.onAddClick(fragment, v);
                break;
            case 1:
                FragmentFrequentRecords.onAccountClick(fragment, v);
                break;
            case 2:
                FragmentFrequentRecords.onCategoryClick(fragment, v);
                break;
            case 3:
                FragmentFrequentRecords.onTypeClick(fragment, v);
                break;
            case 4:
                FragmentFrequentRecords.onAmountClick(fragment, v);
                break;
            case 5:
                FragmentFrequentRecords.onDateClick(fragment, v);
                break;
            case 6:
                FragmentFrequentRecords.onTimeClick(fragment, v);
                break;
            case 7:
                FragmentFrequentRecords.onSaveClick(fragment, v);
                break;
            default:
                FragmentFrequentRecords.onCancelClick(fragment, v);
                break;
        }
    }
}
