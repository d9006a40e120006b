/*
 * One click listener class serves three CustomDialog buttons, and the kind fixed at construction
 * selects which CustomDialog method receives the clicked view, so adding a button means adding a
 * case here.
 */
package mic.app.gastosdiarios.utils;

import android.view.View;

public final class CustomDialogClickListener implements View.OnClickListener
{
    public final int kind;
    public final CustomDialog customDialog;

    public CustomDialogClickListener(CustomDialog customDialog, int kind) {
        this.kind = kind;
        this.customDialog = customDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind)
        {
            case 0:
                this.customDialog.countAboutTap(view);
                break;
            case 1:
                this.customDialog.openManualFromAboutLink(view);
                break;
            // Any kind other than 0 or 1, for example 2, opens the manual from the about screen.
            default:
                this.customDialog.openManualFromAbout(view);
        }
    }
}
