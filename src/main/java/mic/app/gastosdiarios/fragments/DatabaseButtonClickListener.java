package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Click listener for the database screen buttons, with the action chosen by code.
 */
public final class DatabaseButtonClickListener implements View.OnClickListener {
    public final FragmentDatabase fragment;
    public final int what;
    public DatabaseButtonClickListener(FragmentDatabase fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Codes 0 to 6 open menus and dialogs. Every other value starts the Google sign-in, so an
        // unexpected code triggers sign-in.
        switch (what) {
            case 0:
                FragmentDatabase.openBackupMenu(fragment, v);
                break;
            case 1:
                FragmentDatabase.openSendMenu(fragment, v);
                break;
            case 2:
                FragmentDatabase.openConnectionMenu(fragment, v);
                break;
            case 3:
                FragmentDatabase.openCreateBackup(fragment, v);
                break;
            case 4:
                FragmentDatabase.openSearchBackups(fragment, v);
                break;
            case 5:
                FragmentDatabase.openResetDialog(fragment, v);
                break;
            case 6:
                FragmentDatabase.openDetailsDialog(fragment, v);
                break;
            default:
                FragmentDatabase.startGoogleSignIn(fragment, v);
                break;
        }
    }
}
