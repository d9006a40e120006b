/*
 * Applies a choice from a list dialog on the report-by-date screen: index 0 sets the period and
 * any other index sets the type. The tapped position both indexes the fragment's name list for the
 * label and becomes the stored value. The name lists must therefore be in the same order as the
 * dialog's rows.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class ReportByDateDialogItemClickListener implements AdapterView.OnItemClickListener {

    public final int caseIndex;
    public final FragmentReportByDate fragment;
    public final Dialog dialog;

    public ReportByDateDialogItemClickListener(FragmentReportByDate fragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.caseIndex) {
            case 0:
                fragment.spinnerPeriod.setText(fragment.listPeriodNames.get(position));
                fragment.period = position;
                dialog.dismiss();
                fragment.updateOnBackground();
                break;
            default:
                fragment.spinnerType.setText(fragment.listTypeNames.get(position));
                fragment.type = position;
                dialog.dismiss();
                fragment.updateOnBackground();
                break;
        }
    }
}
