package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for the settings dialogs; one index per action, each given the dialog.
 */
public final class SettingsDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentSettings settingsFragment;
    public final Dialog dialog;

    public SettingsDialogClickListener(FragmentSettings settingsFragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Indexes 4 to 10 are dark themes and 11 to 18 light ones, with dark black at 19 out of
        // sequence; any other value saves notifications.
        switch (this.caseIndex) {
            case 0:
                FragmentSettings.onFaqSuggestionClick(settingsFragment, dialog, v);
                break;
            case 1:
                FragmentSettings.onFaqOpenClick(settingsFragment, dialog, v);
                break;
            case 2:
                FragmentSettings.onFloatingButtonConfirm(settingsFragment, dialog, v);
                break;
            case 3:
                FragmentSettings.onRateAppClick(settingsFragment, dialog, v);
                break;
            case 4:
                FragmentSettings.applyDarkBlue(settingsFragment, dialog, v);
                break;
            case 5:
                FragmentSettings.applyDarkGreen(settingsFragment, dialog, v);
                break;
            case 6:
                FragmentSettings.applyDarkPink(settingsFragment, dialog, v);
                break;
            case 7:
                FragmentSettings.applyDarkPurple(settingsFragment, dialog, v);
                break;
            case 8:
                FragmentSettings.applyDarkRed(settingsFragment, dialog, v);
                break;
            case 9:
                FragmentSettings.applyDarkWhite(settingsFragment, dialog, v);
                break;
            case 10:
                FragmentSettings.applyDarkYellow(settingsFragment, dialog, v);
                break;
            case 11:
                FragmentSettings.applyLightBlack(settingsFragment, dialog, v);
                break;
            case 12:
                FragmentSettings.applyLightBlue(settingsFragment, dialog, v);
                break;
            case 13:
                FragmentSettings.applyLightGreen(settingsFragment, dialog, v);
                break;
            case 14:
                FragmentSettings.applyLightPink(settingsFragment, dialog, v);
                break;
            case 15:
                FragmentSettings.applyLightPurple(settingsFragment, dialog, v);
                break;
            case 16:
                FragmentSettings.applyLightRed(settingsFragment, dialog, v);
                break;
            case 17:
                FragmentSettings.applyLightWhite(settingsFragment, dialog, v);
                break;
            case 18:
                FragmentSettings.applyLightYellow(settingsFragment, dialog, v);
                break;
            case 19:
                FragmentSettings.applyDarkBlack(settingsFragment, dialog, v);
                break;
            // Catch-all branch, so any index above 19 or below 0 runs the notification save.
            default:
                FragmentSettings.onNotificationSave(settingsFragment, dialog, v);
                break;
        }
    }
}
