/*
 * Rewrites the date_idx column, and in some rows the time column, for the movement rows of one
 * fixed year. executeOnBackground shows a non-cancelable progress dialog on the UI thread and runs
 * updateDateIndexes on a single background thread. When the loop ends, that thread posts
 * finishUpdateToast back to the main looper, which toasts and dismisses the dialog.
 * executeOnBackground must run first, since finishUpdateToast dismisses the dialog it creates.
 */
package mic.app.gastosdiarios.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

public class FixDateIdx {

    private static final String TAG = "FIX_DATE_IDX";
    private final Context context;
    private final Functions functions;
    private final Database database;
    /**
     * Set only by executeOnBackground and dismissed by finishUpdateToast on the main thread.
     */
    private ProgressDialog progressDialog;

    public FixDateIdx(Context context) {

        Log.i(TAG, "FixDateIdx()");

        this.context = context;

        functions = new Functions(context);
        database = new Database(context);
    }

    public void executeOnBackground() {

        Log.i(TAG, "executeOnBackground()");

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_05));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The database loop runs off the UI thread, so the progress dialog stays responsive while
        // it blocks input.
        executorService.execute(() -> updateDateIndexes());
    }

    /**
     * Rows with a 14-character time get a fixed time value and a date_idx built from their date
     * with a fixed time. Other rows whose time contains "pm" get date_idx rebuilt from their own
     * time, and any remaining row is left as it is.
     */
    void updateDateIndexes() {

        String query = "SELECT * FROM table_movements WHERE year = '2020'";
        Cursor dataCursor = database.getCursor(query);

        Log.i(TAG, "query(): " + dataCursor.getCount());

        int updatedRecords = 0;

        // With no matching rows, the loop is skipped and the count stays 0, but the finish
        // callback is still posted so the progress dialog closes.
        if (dataCursor.moveToFirst()) {

            do {

                int id = database.getInteger(dataCursor, "_id");
                String time = database.getString(dataCursor, "time");
                String date = database.getString(dataCursor, "date");

                if (time.length() == 14) {

                    String dateIdx = functions.getDateIdx(date, "12:22:22");

                    database.update("table_movements", "time", "12:22 pm", "_id ='" + id + "'");
                    database.update("table_movements", "date_idx", dateIdx, "_id ='" + id + "'");

                    updatedRecords += 1;
                }

                // This check only applies to rows not handled above, so each row is updated and
                // counted once.
                else if (time.contains("pm")) {

                    String dateIdx = functions.getDateIdx(date, time);

                    database.update("table_movements", "date_idx", dateIdx, "_id ='" + id + "'");

                    updatedRecords += 1;
                }

            } while (dataCursor.moveToNext());
        }

        dataCursor.close();

        Log.i(TAG, "updated records: " + updatedRecords);

        // Toasts and dialog changes must happen on the UI thread, so the result is posted to the
        // main looper rather than run here.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::finishUpdateToast);
    }

    void finishUpdateToast() {

        functions.toast(R.string.message_toast_01);
        progressDialog.dismiss();
    }
}
