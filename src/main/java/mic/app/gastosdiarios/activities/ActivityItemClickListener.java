/*
 * Routes an AdapterView item click to one of nine screen handlers. The handler is chosen by an
 * integer fixed when the listener is built. The caller passes the screen object as target along
 * with the index that matches its type. onItemClick casts target to that type and forwards the
 * click arguments, so a mismatched pair fails with a ClassCastException at click time.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;
import android.widget.AdapterView;

import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.server.ServerApi;

/**
 * Generic listener for ListView/AdapterView item click callbacks.
 */
public final class ActivityItemClickListener implements AdapterView.OnItemClickListener {

    private final Object target;
    private final int    caseIndex;

    public ActivityItemClickListener(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Indices 0 to 8 are matched explicitly; any other value, negative ones included, falls to
        // the ServerApi handler.
        switch (caseIndex) {
            case 0: ((ActivityEditCategories) target).onListItemClick(parent, view, position, id); break;
            // The file at the clicked position is reported to the selection listener before the
            // dialog is dismissed, so the listener runs while the dialog is still showing;
            // position must lie within listFiles.
            case 1:
                ((DialogBackups) target).selectedListener.onBackupSelected(((DialogBackups) target).listFiles.get(position));
                ((DialogBackups) target).dismiss();
                break;
            case 2: ((FragmentAgenda) target).onAgendaItemClick(parent, view, position, id); break;
            // The budget handler receives only the clicked view and row id, not the position.
            case 3: ((FragmentBudgets) target).budgetItemClick(view, id); break;
            case 4: ((FragmentCurrencyFormat) target).handleCurrencyItemClick(parent, view, position, id); break;
            case 5: ((FragmentFrequentRecords) target).onFrequentRecordItemClick(parent, view, position, id); break;
            case 6: ((FragmentMovementList) target).onMovementItemClick(parent, view, position, id); break;
            case 7: FragmentReportByCategory.onReportItemClick((FragmentReportByCategory) target, parent, view, position, id); break;
            // The date report needs only the position to open its detail dialog.
            case 8: ((FragmentReportByDate) target).showDialogDetail(position); break;
            default: ((ServerApi) target).onBackupItemClick(parent, view, position, id); break;
        }

    }

}
