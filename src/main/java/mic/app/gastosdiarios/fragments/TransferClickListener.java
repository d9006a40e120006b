/*
 * Maps a fixed index to one FragmentTransfer action through its static route methods: 0 opens the
 * calculator, 1 the source account list, 2 the target account list, 3 the calendar and 4 the time
 * picker.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class TransferClickListener implements View.OnClickListener {

    public final int index; // Type of click listener
    public final FragmentTransfer fragment; // Reference to the fragment instance

    public TransferClickListener(FragmentTransfer fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: FragmentTransfer.routeCalculatorClick(fragment, v); break;
            case 1: FragmentTransfer.routeSourceClick(fragment, v); break;
            case 2: FragmentTransfer.routeTargetClick(fragment, v); break;
            case 3: FragmentTransfer.routeCalendarClick(fragment, v); break;
            case 4: FragmentTransfer.routeTimeClick(fragment, v); break;
            // Every other index saves; saveTransfer ignores the click while an earlier save is
            // still marked in progress.
            default: FragmentTransfer.routeSaveClick(fragment, v); break;
        }
    }
    
}
