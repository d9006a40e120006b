package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Routes clicks on the movement list's controls to one of thirteen FragmentMovementList handlers.
 */
public final class MovementListClickListener implements View.OnClickListener {
    // Selects which FragmentMovementList click handler is called
    public final int kind;
    public final FragmentMovementList fragment;

    public MovementListClickListener(FragmentMovementList fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 11 each pick one handler; 12 and any unlisted value go to onAddRecordClick,
        // so adding a case means giving it a number below the default.
        switch(kind) {
            case 0:
                FragmentMovementList.onFilterClick(this.fragment, v);
                return;
            case 1:
                FragmentMovementList.onSearchClick(this.fragment, v);
                return;
            case 2:
                FragmentMovementList.onSortClick(this.fragment, v);
                return;
            case 3:
                FragmentMovementList.onPreviousPeriodClick(this.fragment, v);
                return;
            case 4:
                FragmentMovementList.onNextPeriodClick(this.fragment, v);
                return;
            case 5:
                FragmentMovementList.onSelectAccountClick(this.fragment, v);
                return;
            case 6:
                FragmentMovementList.onSelectCategoryClick(this.fragment, v);
                return;
            // Kinds 7 and 8 set the start and end of the date range respectively.
            case 7:
                FragmentMovementList.onSelectDateFromClick(this.fragment, v);
                return;
            case 8:
                FragmentMovementList.onSelectDateToClick(this.fragment, v);
                return;
            case 9:
                FragmentMovementList.onExportClick(this.fragment, v);
                return;
            case 10:
                FragmentMovementList.onClearFilterClick(this.fragment, v);
                return;
            case 11:
                FragmentMovementList.onCloseSearchClick(this.fragment, v);
                return;
            default:
                FragmentMovementList.onAddRecordClick(this.fragment, v);
        }
    }
}
