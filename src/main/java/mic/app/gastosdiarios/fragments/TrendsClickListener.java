/*
 * Relays the accept, cancel and reset buttons of a FragmentTrends dialog to the fragment with the
 * captured dialog, by code: 0 accept, 1 cancel, and any other value reset. Unlike the database
 * dialog listener, cancel here goes through the fragment instead of dismissing the dialog
 * directly.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class TrendsClickListener implements View.OnClickListener {
    public final FragmentTrends fragment;
    public final Dialog dialog;
    public final int what;
    public TrendsClickListener(FragmentTrends fragment, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        switch (what) {
            case 0:
                fragment.onDialogAcceptClick(dialog, v);
                break;
            case 1:
                fragment.onDialogCancelClick(dialog, v);
                break;
            default:
                fragment.onDialogResetClick(dialog, v);
                break;
        }
    }
}
