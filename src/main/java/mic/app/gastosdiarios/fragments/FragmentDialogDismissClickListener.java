/*
 * Turns one shared click handler into many through a fixed index. On each click, the index chosen
 * at construction decides the action: pass the dialog, and usually the clicked view, to a static
 * handler on a fragment class, or simply dismiss the dialog. Any index without its own case,
 * including negatives or values past 28, falls to the plain dismiss.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class FragmentDialogDismissClickListener implements View.OnClickListener {

    /**
     * Set once per button and never changed; it alone decides which case of onClick runs.
     */
    public final int index; // Handler to call
    public final Dialog dialog; // Dialog to dismiss

    public FragmentDialogDismissClickListener(Dialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            // This is the only routed case that passes the dialog without the clicked view.
            case 0: FragmentBudgets.dismissDialog(dialog); break;
            case 1: dialog.dismiss(); break;
            case 2: dialog.dismiss(); break;
            case 3: dialog.dismiss(); break;
            case 4: dialog.dismiss(); break;
            case 5: FragmentDatabase.dismissErrorDialog(dialog, v); break;
            case 6: dialog.dismiss(); break;
            case 7: FragmentDatabase.dismissBackupDialog(dialog, v); break;
            case 8: FragmentDatabase.dismissDetailsDialog(dialog, v); break;
            case 9: FragmentDevelopment.dismissSuggestionsDialog(dialog, v); break;
            case 10: FragmentDevelopment.dismissTranslationsDialog(dialog, v); break;
            case 11: FragmentFrequentRecords.dismissAddDialog(dialog, v); break;
            case 12: FragmentFrequentRecords.dismissEditDialog(dialog, v); break;
            case 13: FragmentFrequentRecords.dismissDeleteDialog(dialog, v); break;
            case 14: FragmentFrequentRecords.dismissOptionsDialog(dialog, v); break;
            case 15: FragmentFrequentRecords.dismissInfoDialog(dialog, v); break;
            case 16: FragmentHelp.dismissWeekNumbersDialog(dialog, v); break;
            case 17: FragmentHome.closeDialog(dialog, v); break;
            case 18: dialog.dismiss(); break;
            case 19: dialog.dismiss(); break;
            // Routes to a cancel handler on the report fragment instead of a dismiss method, the
            // only such name among the routed cases.
            case 20: FragmentReportByCategory.onPeriodDialogCancel(dialog, v); break;
            case 21: dialog.dismiss(); break;
            case 22: dialog.dismiss(); break;
            case 23: dialog.dismiss(); break;
            case 24: dialog.dismiss(); break;
            case 25: dialog.dismiss(); break;
            case 26: dialog.dismiss(); break;
            case 27: dialog.dismiss(); break;
            case 28: dialog.dismiss(); break;
            default: dialog.dismiss(); break;
        }
    }

}
