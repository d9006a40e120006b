/*
 * Handles the buttons of a FragmentDatabase dialog: 0 fills the test database, 1 closes the
 * dialog, and any other value opens the test details. The dialog is captured so each branch can
 * act on it.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class DatabaseClickListener implements View.OnClickListener {
    public final FragmentDatabase fragment;
    public final Dialog dialog;
    public final int what;
    public DatabaseClickListener(FragmentDatabase fragment, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        switch (what) {
            case 0:
                fragment.fillTestDatabase(dialog, v);
                break;
            case 1:
                // This branch does no fragment work; it closes the captured dialog directly.
                dialog.dismiss();
                break;
            default:
                fragment.openDetailsDialogTest(dialog, v);
                break;
        }
    }
}
