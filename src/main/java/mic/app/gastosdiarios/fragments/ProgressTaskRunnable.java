/*
 * Carries a ProgressDialog to one of two FragmentFrequentRecords methods. Kind 0 calls
 * startBackgroundTask and any other kind calls finishBackgroundTask. Both receive the same dialog
 * instance captured at construction.
 */
package mic.app.gastosdiarios.fragments;

import android.app.ProgressDialog;

public final class ProgressTaskRunnable implements Runnable {
    public final int kind;
    public final FragmentFrequentRecords fragment;
    public final ProgressDialog progressDialog;

    public ProgressTaskRunnable(FragmentFrequentRecords fragment, ProgressDialog progressDialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                fragment.startBackgroundTask(progressDialog);
                return;
            default:
                fragment.finishBackgroundTask(progressDialog);
        }
    }
}
