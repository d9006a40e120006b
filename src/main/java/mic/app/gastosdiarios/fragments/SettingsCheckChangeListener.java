package mic.app.gastosdiarios.fragments;

import android.widget.CompoundButton;

/**
 * Each kind maps to one switch that counts transfers in: 0 reports by date, 1 reports by category,
 * 2 summaries, and any other value budgets.
 */
public final class SettingsCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final FragmentSettings fragment;

    public SettingsCheckChangeListener(FragmentSettings fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * isChecked is forwarded as the new state, after the change.
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch(kind) {
            case 0:
                fragment.saveTransfersReportsByDate(button, isChecked);
                return;
            case 1:
                fragment.saveTransfersReportsByCategory(button, isChecked);
                return;
            case 2:
                fragment.saveTransfersSummaries(button, isChecked);
                return;
            default:
                fragment.saveTransfersBudgets(button, isChecked);
        }
    }
}
