/*
 * Searches the device for backup files in the background, lists them in a DialogBackups, and
 * restores the one the user confirms. executeOnBackground shows a non-cancelable progress dialog
 * and runs the search on a new single-thread executor through SearchBackupsRunnable. When the
 * search finishes it posts back to the main Looper, where onSearchFinished dismisses the progress
 * dialog and shows either the list or an error. Choosing a backup opens a yes/no dialog whose Yes
 * button carries this instance, the dialog and the file name. The static methods forward to the
 * private ones so that listeners and runnables can reach them.
 */
package mic.app.gastosdiarios.files;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.DialogClickListener;
import mic.app.gastosdiarios.activities.MultiArgClickListener;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;

public class SearchBackupsOnDevice {

    private static final String TAG = "SEARCH_BACKUPS";
    private final Context context;
    private final CustomDialog customDialog;
    private final BackupManager backupManager;
    /**
     * Assigned only in executeOnBackground, so onSearchFinished can run only after that method has
     * been called.
     */
    private ProgressDialog progressDialog;
    /**
     * success, message and listFiles are written on the worker thread and read in onSearchFinished
     * after the main-thread post. When the search throws, listFiles keeps its empty initial list.
     */
    private boolean success = true;
    private String message = "";
    private List<ModelFileBackup> listFiles = new ArrayList<>();

    public SearchBackupsOnDevice(Context context) {
        this.context = context;
        customDialog = new CustomDialog(context);
        backupManager = new BackupManager(context);
    }

    public static void selectBackup(SearchBackupsOnDevice searchBackups, ModelFileBackup fileBackup) {
        searchBackups.onBackupSelected(fileBackup);
    }

    public static void finishSearch(SearchBackupsOnDevice searchBackups) {
        searchBackups.onSearchFinished();
    }

    public static void cancelRestore(Dialog dialog, View view) {
        dismissDialog(dialog, view);
    }

    public static void acceptRestore(SearchBackupsOnDevice searchBackups, Dialog dialog, String fileName, View view) {
        searchBackups.confirmRestore(dialog, fileName, view);
    }

    public static void startSearch(SearchBackupsOnDevice searchBackups) {
        searchBackups.searchInBackground();
    }

    private void onSearchFinished() {
        progressDialog.dismiss();
        if (success) {
            showDialogBackups();
        } else {
            customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
        }
    }

    private void searchInBackground() {
        try {
            listFiles = backupManager.createListBackups(true);
        } catch (RuntimeException ex) {
            Log.i(TAG, "error: " + ex.getMessage());
            // message takes the exception text, which is shown as the body of the error dialog.
            message = ex.getMessage();
            success = false;
        }
        // Show the result on the main thread after the search finished.
        new Handler(Looper.getMainLooper()).post(new SearchBackupsRunnable(this, 0));
    }

    /**
     * A null selection is ignored, so no restore question appears.
     */
    private void onBackupSelected(ModelFileBackup fileBackup) {
        if (fileBackup != null) {
            showDialogRestoreBackup(fileBackup.getFileName());
        }
    }

    /**
     * Dismisses the confirm dialog first, then restores on the calling thread, which is the main
     * thread when reached from a click.
     */
    private void confirmRestore(Dialog dialog, String fileName, View view) {
        dialog.dismiss();
        restore(fileName);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void restore(String fileName) {
        // This local shadows the field, so a restore result never changes the search outcome read
        // by onSearchFinished.
        boolean success = backupManager.restoreBackup(fileName);
        if (success) {
            customDialog.showDialog(R.string.message_information_02, "", R.layout.dialog_information);
        } else {
            customDialog.showDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }
    }

    /**
     * Passes onBackupSelected as the selection callback, so tapping an entry leads to the restore
     * question. The cast means context must be a FragmentActivity, otherwise a ClassCastException
     * is thrown.
     */
    private void showDialogBackups() {
        DialogBackups dialogBackups = DialogBackups.newInstance(context, "", listFiles,
                this::onBackupSelected);
        dialogBackups.setShowButtonDelete(true);
        dialogBackups.setType(R.string.device, 0);
        dialogBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    private void showDialogRestoreBackup(String fileName) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
        // Set the primary action to view.
        View buttonYes = customDialog.setButtonDialog(R.id.buttonOk);
        // Set the secondary action to view.
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // Yes receives this instance, the dialog and the file name, while Cancel receives only the
        // dialog.
        buttonYes.setOnClickListener(new MultiArgClickListener(6, this, dialog, fileName));
        buttonCancel.setOnClickListener(new DialogClickListener(dialog, 23));
    }

    public void executeOnBackground() {
        // Shows the progress dialog before the worker starts, so onSearchFinished always has a
        // dialog to dismiss.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);
        Executors.newSingleThreadExecutor().execute(new SearchBackupsRunnable(this, 1));
    }

}
