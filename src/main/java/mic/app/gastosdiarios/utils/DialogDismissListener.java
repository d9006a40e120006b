/*
 * Click listener that passes the clicked view, together with the Dialog it was built for, to one
 * of two CustomDialog methods chosen by kind.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener
{
    public final int kind;
    public final CustomDialog customDialog;
    public final Dialog dialog;

    public DialogDismissListener(CustomDialog customDialog, Dialog dialog, int kind) {
        this.kind = kind;
        this.customDialog = customDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind)
        {
            case 0:
                this.customDialog.openAppSettings(this.dialog, view);
                break;
            // Every kind except 0 goes to openPurchaseFromLicense, so 1 and any larger value
            // behave alike.
            default:
                this.customDialog.openPurchaseFromLicense(this.dialog, view);
        }
    }
}
