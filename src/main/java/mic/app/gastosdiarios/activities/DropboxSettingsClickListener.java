/*
 * Maps one of three Dropbox settings buttons to its handler on ActivityDropboxSettings, using an
 * index fixed when the listener is attached to the button.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for Dropbox settings buttons.
 */
public final class DropboxSettingsClickListener implements View.OnClickListener {
    private final ActivityDropboxSettings activity;
    private final int                      caseIndex;

    public DropboxSettingsClickListener(ActivityDropboxSettings activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 0 goes back and 1 disables; every other index, including out-of-range ones, enables.
        switch (caseIndex) {
            case 0: activity.onBackClicked(view); break;
            case 1: activity.onDisableClicked(view); break;
            default: activity.onEnableClicked(view); break;
        }
    }
}
