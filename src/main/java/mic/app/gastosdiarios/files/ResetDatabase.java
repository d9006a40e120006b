/*
 * Resets the app database on a single background thread while a non-cancelable progress dialog
 * covers the screen, then reports the outcome with a toast on the main thread. The constructor
 * shows the dialog at once. executeOnBackground runs runReset through a ResetDatabaseRunnable with
 * selector 0, and runReset then posts selector 1 to the main Looper, where showResult reads
 * success and dismisses the dialog. success is written on the worker thread before that post and
 * read only after it.
 */
package mic.app.gastosdiarios.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ResetDatabase {

    private static final String TAG = "RESET_DATABASE";
    private final Context context;
    private final Functions functions;
    private final ProgressDialog progressDialog;
    private boolean success = true;

    public ResetDatabase(Context context) {
        this.context = context;
        functions = new Functions(context);
        progressDialog = ProgressDialog.show(context, context.getString(R.string.dialog_progress),
                context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);
    }

    public static void resetInBackground(ResetDatabase resetDatabase) {
        resetDatabase.runReset();
    }

    public static void showResultOnMainThread(ResetDatabase resetDatabase) {
        resetDatabase.showResult();
    }

    private void showResult() {
        // success starts true, so only a RuntimeException from reset switches the toast to the
        // try-again error.
        int resultMessage = (success) ? R.string.message_toast_04 : R.string.message_error_try_again;
        functions.toast(resultMessage);
        progressDialog.dismiss();
    }

    private void runReset() {
        try {
            new Database(context).reset(true);
        } catch (RuntimeException ex) {
            Log.i(TAG, "error: " + ex.getMessage());
            success = false;
        }
        // Show message After the resetting finished.
        new Handler(Looper.getMainLooper()).post(new ResetDatabaseRunnable(this, 1));
    }

    public void executeOnBackground() {
        Executors.newSingleThreadExecutor().execute(new ResetDatabaseRunnable(this, 0));
    }

}
