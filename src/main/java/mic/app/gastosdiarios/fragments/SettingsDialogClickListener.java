/*
 * Binds many settings dialog buttons to FragmentSettings, passing the dialog given at construction
 * with the clicked view. Indices 0 to 3 run four separate actions such as confirmFloatingButton.
 * Indices 4 to 19 each apply one colour theme, and any other index saves the notification
 * settings.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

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
        // The theme indices do not follow colour order alone: 4 to 10 are dark blue through dark
        // yellow, 11 to 18 are light black through light yellow, and dark black sits last at 19. A
        // new theme needs an index of its own, since 20 and above already fall to the notification
        // save.
        switch (this.caseIndex) {
            case 0:
                settingsFragment.openSuggestionsAfterFaq(dialog, v);
                break;
            case 1:
                settingsFragment.openFaqAndClose(dialog, v);
                break;
            case 2:
                settingsFragment.confirmFloatingButton(dialog, v);
                break;
            case 3:
                settingsFragment.openGooglePlayAndClose(dialog, v);
                break;
            case 4:
                settingsFragment.applyDarkBlueTheme(dialog, v);
                break;
            case 5:
                settingsFragment.applyDarkGreenTheme(dialog, v);
                break;
            case 6:
                settingsFragment.applyDarkPinkTheme(dialog, v);
                break;
            case 7:
                settingsFragment.applyDarkPurpleTheme(dialog, v);
                break;
            case 8:
                settingsFragment.applyDarkRedTheme(dialog, v);
                break;
            case 9:
                settingsFragment.applyDarkWhiteTheme(dialog, v);
                break;
            case 10:
                settingsFragment.applyDarkYellowTheme(dialog, v);
                break;
            case 11:
                settingsFragment.applyLightBlackTheme(dialog, v);
                break;
            case 12:
                settingsFragment.applyLightBlueTheme(dialog, v);
                break;
            case 13:
                settingsFragment.applyLightGreenTheme(dialog, v);
                break;
            case 14:
                settingsFragment.applyLightPinkTheme(dialog, v);
                break;
            case 15:
                settingsFragment.applyLightPurpleTheme(dialog, v);
                break;
            case 16:
                settingsFragment.applyLightRedTheme(dialog, v);
                break;
            case 17:
                settingsFragment.applyLightWhiteTheme(dialog, v);
                break;
            case 18:
                settingsFragment.applyLightYellowTheme(dialog, v);
                break;
            case 19:
                settingsFragment.applyDarkBlackTheme(dialog, v);
                break;
            default:
                // Any unmatched index lands here, so a theme button built without a matching case
                // saves notifications instead of changing the theme.
                settingsFragment.saveNotificationAndClose(dialog, v);
                break;
        }
    }
}
