/*
 * Relays item picks from two FragmentReportByCategory dialogs, the type list and the period list,
 * to static handlers, passing the fragment, the captured dialog and the click details. Code 0
 * chooses the type handler, and any other value the period handler.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class ReportByCategoryDialogItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByCategory fragment;
    public final Dialog dialog;
    public final int what;
    public ReportByCategoryDialogItemClickListener(FragmentReportByCategory fragment, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (what) {
            case 0:
                FragmentReportByCategory.onTypeSelected(fragment,
                        dialog, parent, view, position, id);
                break;
            default:
                FragmentReportByCategory.onPeriodItemSelected(fragment,
                        dialog, parent, view, position, id);
                break;
        }
    }
}
