/*
 * Routes three settings-screen clicks to FragmentSettings. Index 0 calls openFaqPage, 1 calls
 * showFaqDialog, and any other value calls showTranslationsDialog, each receiving the clicked
 * view.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentSettings settingsFragment;

    public SettingsClickListener(FragmentSettings settingsFragment, int index) {
        this.caseIndex = index;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                settingsFragment.openFaqPage(v);
                break;
            case 1:
                settingsFragment.showFaqDialog(v);
                break;
            default:
                settingsFragment.showTranslationsDialog(v);
                break;
        }
    }
}
