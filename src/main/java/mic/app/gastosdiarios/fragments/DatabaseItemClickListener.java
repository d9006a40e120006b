/*
 * Routes picks in three FragmentDatabase list dialogs (send target, connection and backup period)
 * to their handlers by the what code. Each handler receives the entries list and dialog bound when
 * the listener was made, followed by the click's parent, view, position and id.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class DatabaseItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentDatabase fragment;
    public final List entries;
    public final Dialog dialog;
    public final int what;
    public DatabaseItemClickListener(FragmentDatabase fragment, List entries, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Any value other than 0 or 1 falls to the backup period handler.
        switch (what) {
            case 0:
                fragment.selectSendTo(entries,
                        dialog, parent, view, position, id);
                break;
            case 1:
                fragment.selectConnection(entries,
                        dialog, parent, view, position, id);
                break;
            default:
                fragment.selectBackupPeriod(entries,
                        dialog, parent, view, position, id);
                break;
        }
    }
}
