/*
 * Generic click listener for dialog buttons across the app. It holds only a Dialog and a kind.
 * Each click either dismisses the dialog directly or passes it, with the clicked view, to a static
 * helper on FragmentTrends, RestoreBackupFromJson, ServerApi, CustomDialog or MenuRecords. Because
 * no fragment or activity is held, the static helpers work only with these two arguments.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.server.RestoreBackupFromJson;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.MenuRecords;

public final class DialogActionClickListener implements View.OnClickListener {
    // Selects which static dialog handler is called
    public final int kind;
    /**
     * This is the dialog every branch acts on. It is fixed at construction.
     */
    public final Dialog dialog;

    public DialogActionClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0, 1, 2, 9 and 12 only dismiss the dialog. Kinds 3 to 5 go to FragmentTrends and 6
        // to RestoreBackupFromJson. Kinds 7 and 8 go to two different ServerApi methods. Kinds 10,
        // 11, 13 and 14 go to CustomDialog. 15 or any other value goes to MenuRecords.
        switch(kind) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                FragmentTrends.dismissPeriodDialog(this.dialog, v);
                return;
            case 4:
                FragmentTrends.dismissAccountsDialog(this.dialog, v);
                return;
            case 5:
                FragmentTrends.dismissCategoriesDialog(this.dialog, v);
                return;
            case 6:
                RestoreBackupFromJson.dismissDialog(this.dialog, v);
                return;
            case 7:
                ServerApi.dismissDialogOnClick(this.dialog, v);
                return;
            case 8:
                ServerApi.dismissDialogOnClickStatic(this.dialog, v);
                return;
            case 9:
                this.dialog.dismiss();
                return;
            case 10:
                CustomDialog.dismissCategoriesDialog(this.dialog, v);
                return;
            case 11:
                CustomDialog.dismissAboutDialog(this.dialog, v);
                return;
            case 12:
                this.dialog.dismiss();
                return;
            case 13:
                CustomDialog.dismissPermissionDialog(this.dialog, v);
                return;
            case 14:
                CustomDialog.dismissLicenseDialog(this.dialog, v);
                return;
            default:
                MenuRecords.dismissMenuDialog(this.dialog, v);
        }
    }
}
