/*
 * Applies a year or month pick from a dialog list to FragmentReportByDate. It writes the choice
 * into the fragment's fields, shows it in the label, closes the dialog and starts a background
 * refresh. Code 0 handles years, and any other value months.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

public final class ReportByDateItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByDate fragment;
    public final List entries;
    public final TextView label;
    public final Dialog dialog;
    public final int what;
    public ReportByDateItemClickListener(FragmentReportByDate fragment, List entries, TextView label, Dialog dialog,
                                         int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
        this.label = label;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (what) {
            case 0:
                // The entry is cast to String, so the entries list must hold strings. The same
                // text goes to the label and, through strToInt, into year.
                String selectedYear = (String) entries.get(position);
                label.setText(selectedYear);
                fragment.year = fragment.functions.strToInt(selectedYear);
                dialog.dismiss();
                // Fields are set before this call so the refresh reads the new year.
                fragment.updateOnBackground();
                break;
            default:
                // Positions start at 0 while months start at 1: position 0 gives month 1, and
                // position 11 gives month 12.
                fragment.month = position + 1;
                fragment.nameMonth = (String) entries.get(position);
                label.setText(fragment.nameMonth);
                dialog.dismiss();
                // As in the year branch, month and nameMonth are written first so the refresh uses
                // them.
                fragment.updateOnBackground();
                break;
        }
    }
}
