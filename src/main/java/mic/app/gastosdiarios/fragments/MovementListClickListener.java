/*
 * Shared click listener for the movement list screen. The kind given at construction picks one of
 * thirteen FragmentMovementList handlers, and each receives the clicked view. This lets every
 * button use its own instance of the same class.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class MovementListClickListener implements View.OnClickListener {
    // Selects which FragmentMovementList click handler is called
    public final int kind;
    /**
     * This is the owner of every handler. It stays fixed for the listener's whole life.
     */
    public final FragmentMovementList fragment;

    public MovementListClickListener(FragmentMovementList fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 11 map one to one. 12 and any other value, negatives included, reach the
        // default and call onAddRecordClick.
        switch(kind) {
            case 0:
                this.fragment.onFilterClick(v);
                return;
            case 1:
                this.fragment.onSearchClick(v);
                return;
            case 2:
                this.fragment.onSortClick(v);
                return;
            case 3:
                this.fragment.onPreviousPeriodClick(v);
                return;
            case 4:
                this.fragment.onNextPeriodClick(v);
                return;
            case 5:
                this.fragment.onSelectAccountClick(v);
                return;
            case 6:
                this.fragment.onSelectCategoryClick(v);
                return;
            case 7:
                this.fragment.onSelectDateFromClick(v);
                return;
            case 8:
                this.fragment.onSelectDateToClick(v);
                return;
            case 9:
                this.fragment.onExportClick(v);
                return;
            case 10:
                this.fragment.onClearFilterClick(v);
                return;
            case 11:
                this.fragment.onCloseSearchClick(v);
                return;
            default:
                this.fragment.onAddRecordClick(v);
        }
    }
}
