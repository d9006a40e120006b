package mic.app.gastosdiarios.utils;

import android.view.View;

/**
 * One listener class serves several About-dialog actions, picked by kind. 0 counts taps, 1 opens
 * the manual from the link, and any other value opens the manual.
 */
public final class CustomDialogClickListener implements View.OnClickListener
{
    public final int kind;
    public final CustomDialog customDialog;

    public CustomDialogClickListener(CustomDialog customDialog, int i) {
        this.kind = i;
        this.customDialog = customDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind)
        {
            case 0:
                CustomDialog.countAboutTap(this.customDialog, view);
                break;
            case 1:
                CustomDialog.openManualFromAboutLink(this.customDialog, view);
                break;
            default:
                CustomDialog.openManualFromAbout(this.customDialog, view);
        }
    }
}
