/*
 * Passes item picks from the month, biweek, year and week lists of the category report to static
 * FragmentReportByCategory handlers, bundling the label, entries list and dialog with the click.
 * These handlers take position and id first and the fragment last, unlike the other report
 * listeners.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

public final class ReportByCategoryItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentReportByCategory fragment;
    public final TextView label;
    public final List entries;
    public final Dialog dialog;
    public final int what;
    /**
     * Both constructors fill the same fields and differ only in whether the label or the entries
     * list comes second, so a call site may use either order.
     */
    public ReportByCategoryItemClickListener(FragmentReportByCategory fragment, TextView label, List entries,
                                             Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.label = label;
        this.entries = entries;
        this.dialog = dialog;
    }
    public ReportByCategoryItemClickListener(FragmentReportByCategory fragment, List entries, TextView label,
                                             Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
        this.label = label;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 0 picks months, 1 biweeks and 2 years; any other value picks weeks.
        switch (what) {
            case 0:
                FragmentReportByCategory.onMonthItemSelected(position, id, dialog, view,
                        parent, label, entries, fragment);
                break;
            case 1:
                FragmentReportByCategory.onBiweekItemSelected(position, id, dialog, view,
                        parent, label, entries, fragment);
                break;
            case 2:
                FragmentReportByCategory.onYearItemSelected(position, id, dialog, view,
                        parent, label, entries, fragment);
                break;
            default:
                FragmentReportByCategory.onWeekItemSelected(position, id, dialog, view,
                        parent, label, entries, fragment);
                break;
        }
    }
}
