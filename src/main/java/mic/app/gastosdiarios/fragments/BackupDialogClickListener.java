/*
 * Serves two unrelated dialogs through one class, and the constructor used decides the mode. The
 * frequent-records constructor stores two strings, and the home constructor stores a backup list
 * and its BackupManager, both in the shared Object fields data and extra. On click, those fields
 * are cast back to the types that constructor put in.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios.files.BackupManager;

public final class BackupDialogClickListener implements View.OnClickListener {

    // 0: frequent-records dialog, 1: home backup dialog.
    public final int caseIndex;
    public final Fragment fragment;
    public final Dialog dialog;
    /**
     * Typed as Object because its content depends on which constructor ran; only the matching case
     * in onClick knows its real type.
     */
    public final Object data;
    public final Object extra;

    public BackupDialogClickListener(FragmentFrequentRecords fragment, Dialog dialog, String title, String value) {
        this.caseIndex = 0;
        this.fragment = fragment;
        this.dialog = dialog;
        this.data = title;
        this.extra = value;
    }

    public BackupDialogClickListener(FragmentHome fragment, List backups, BackupManager manager, Dialog dialog) {
        this.caseIndex = 1;
        this.fragment = fragment;
        this.data = backups;
        this.extra = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                ((FragmentFrequentRecords) fragment).onRecordOptionClick(dialog, (String) data, (String) extra, v);
                break;
            default:
                ((FragmentHome) fragment).restoreBackupFromDevice((List) data, (BackupManager) extra, dialog, v);
                break;
        }
    }
}
