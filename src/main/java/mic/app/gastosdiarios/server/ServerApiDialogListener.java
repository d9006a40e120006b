/*
 * Click listener bound to one Dialog, which it hands to ServerApi along with the clicked view so
 * the handler can act on that dialog: which 0 goes to onCloseBackupsClick and any other value to
 * onConfirmDeleteClick.
 */
package mic.app.gastosdiarios.server;

import android.app.Dialog;
import android.view.View;

public final class ServerApiDialogListener implements View.OnClickListener {
    public final int which;
    public final ServerApi serverApi;
    public final Dialog dialog;

    public ServerApiDialogListener(ServerApi serverApi, Dialog dialog, int which) {
        this.which = which;
        this.serverApi = serverApi;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (which) {
            case 0:
                serverApi.onCloseBackupsClick(dialog, view);
                return;
            default:
                serverApi.onConfirmDeleteClick(dialog, view);
                return;
        }
    }
}
