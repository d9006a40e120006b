/*
 * Connects the buttons that adjust a notification time to FragmentSettings, handing each one the
 * text view fixed at construction along with the clicked view.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.TextView;

public final class SettingsTextClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentSettings settingsFragment;
    public final TextView textView;

    public SettingsTextClickListener(FragmentSettings settingsFragment, TextView textView, int index) {
        this.caseIndex = index;
        this.settingsFragment = settingsFragment;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        // The order is not symmetric: 0 decrements hours and 1 increments them, but 2 increments
        // minutes and every other index decrements minutes.
        switch (this.caseIndex) {
            case 0:
                settingsFragment.decrementNotificationHours(textView, v);
                break;
            case 1:
                settingsFragment.incrementNotificationHours(textView, v);
                break;
            case 2:
                settingsFragment.incrementNotificationMinutes(textView, v);
                break;
            default:
                settingsFragment.decrementNotificationMinutes(textView, v);
                break;
        }
    }
}
