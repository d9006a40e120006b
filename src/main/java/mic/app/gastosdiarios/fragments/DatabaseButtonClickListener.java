/*
 * Maps eight buttons of the database screen onto FragmentDatabase handlers by the what code:
 * backup, send and connection menus, create and search backups, reset, details, and Google
 * sign-in. One instance is built per button, and the clicked view is passed through.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class DatabaseButtonClickListener implements View.OnClickListener {
    public final FragmentDatabase fragment;
    public final int what;
    public DatabaseButtonClickListener(FragmentDatabase fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Codes 0 to 6 are explicit; anything else, including out-of-range values, calls
        // startGoogleSignIn.
        switch (what) {
            case 0:
                fragment.openBackupMenu(v);
                break;
            case 1:
                fragment.openSendMenu(v);
                break;
            case 2:
                fragment.openConnectionMenu(v);
                break;
            case 3:
                fragment.openCreateBackup(v);
                break;
            case 4:
                fragment.openSearchBackups(v);
                break;
            case 5:
                fragment.openResetDialog(v);
                break;
            case 6:
                fragment.openDetailsDialog(v);
                break;
            default:
                fragment.startGoogleSignIn(v);
                break;
        }
    }
}
