/*
 * Click listener for the two buttons of a FragmentAgenda dialog. It carries the dialog, so the
 * handler receives it together with the clicked view.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class AgendaDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentAgenda fragment;
    public final Dialog dialog;

    public AgendaDialogClickListener(FragmentAgenda fragment, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 confirms, and every other kind cancels.
        switch(kind) {
            case 0:
                this.fragment.onDialogConfirmClick(this.dialog, v);
                return;
            default:
                this.fragment.onDialogCancelClick(this.dialog, v);
        }
    }
}
