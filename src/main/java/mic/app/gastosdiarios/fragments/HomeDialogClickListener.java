/*
 * Click listener for buttons inside a FragmentHome dialog. Kind 0 calls confirmMultiSelection and
 * any other kind calls openIconStoreAndDismiss. Both receive the dialog captured at construction
 * and the clicked view.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class HomeDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final FragmentHome fragment;
    public final Dialog dialog;

    public HomeDialogClickListener(FragmentHome fragment, Dialog dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0:
                this.fragment.confirmMultiSelection(this.dialog, v);
                return;
            default:
                this.fragment.openIconStoreAndDismiss(this.dialog, v);
        }
    }
}
