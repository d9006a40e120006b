/*
 * Binds a click inside a dialog to either the license purchase or the licensed send in FileShare,
 * and hands that handler the Dialog captured at construction along with the clicked view.
 */
package mic.app.gastosdiarios.files;

import android.app.Dialog;
import android.view.View;

public final class FileShareDialogClickListener implements View.OnClickListener {

    public final int selector;
    public final FileShare fileShare;
    public final Dialog dialog;

    public FileShareDialogClickListener(FileShare fileShare, Dialog dialog, int selector) {
        this.selector = selector;
        this.fileShare = fileShare;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 opens the purchase; any other value goes to sendIfLicensed.
        switch (selector) {
            case 0:
                fileShare.openLicensePurchase(dialog, view);
                break;
            default:
                fileShare.sendIfLicensed(dialog, view);
                break;
        }
    }

}
