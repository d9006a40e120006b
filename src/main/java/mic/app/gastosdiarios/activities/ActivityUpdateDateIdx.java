/*
 * Rebuilds the date_idx column of table_movements in two passes behind a full-screen progress
 * view, then finishes. If the force_week_update extra is set, the date_idx_is_updated preference
 * is first reset. Non-transfer rows are then rewritten from their date and time through
 * Database.getUniqueDateIdx, followed by transfer rows through Functions.getDateIdx. Each pass
 * queries and sets up the progress bar on the main thread, runs its row loop on a new
 * single-thread executor, and posts the next step back to the main looper, so the passes run one
 * after the other. After the second pass the activity opens ActivityMain when start_activity_main
 * is true, and finishes.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityUpdateDateIdx extends AppCompatActivity {

    private static final String TAG = "UPDATE_DATE_IDX";

    private ProgressBar progressBar;
    private TextView textProgress;

    private Functions functions;
    private Database database;

    @Override
    public void onBackPressed() {
        /* Back navigation is ignored while the update runs */
        Log.i(TAG, "onBackPressed()");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tables);

        database = new Database(this);
        functions = new Functions(this);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textAppName);
        theme.setTextView(R.id.textMessage1);
        theme.setTextView(R.id.textMessage2);
        progressBar = theme.setProgressDrawable(R.id.progressBar, R.drawable.progressbar_dark_blue);
        textProgress = theme.setTextView(R.id.textProgress);

        updateDateIdxOnBackground();
    }

    /** CUSTOM METHODS **/

    void finishDateIdxUpdate(Cursor cursor, int totalRows) {
        // Runs on the executor thread. The next pass is posted to the main looper because it
        // touches views, and it starts even if this pass stopped early on an error.
        updateDateIdx(cursor, totalRows);
        new Handler(Looper.getMainLooper()).post(this::updateTransfersOnBackground);
    }

    void showProgress(int position, int totalRows) {
        // Integer percentage of the zero-based cursor position: row 25 of 200 gives 2500 / 200 =
        // 12, and the last row, 199, gives 99. In the first pass this is only called after
        // moveToFirst succeeded, so totalRows is at least 1 there.
        int progress = position * 100 / totalRows;
        String value = functions.roundDouble(progress) + " %";
        textProgress.setText(value);
        progressBar.setProgress(position);
    }

    void finishAfterTransfers() {
        Intent intent = getIntent();
        // Without the extra, the activity only finishes.
        if(intent.getBooleanExtra("start_activity_main", false)) {
            startActivityMain();
        }
        finish();
    }

    void finishTransferDateIdxUpdate(Cursor cursor, int totalTransfers) {
        updateTransferDateIdx(cursor, totalTransfers);
        new Handler(Looper.getMainLooper()).post(this::finishAfterTransfers);
    }

    private void startActivityMain() {
        startActivity(new Intent(this, ActivityMain.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @SuppressLint("Range")
    private void updateDateIdx(Cursor cursor, int totalRows) {

        // Each row gets its own UPDATE statement, built from the row's date, time and _id and
        // compiled then executed one at a time.
        SQLiteDatabase db = database.getWritableDatabase();

        Log.i(TAG, "Updating...");

        try {
            if(cursor.moveToFirst()) {
                do {
                    String sqlStatement = "UPDATE table_movements SET date_idx = '"
                            + database.getUniqueDateIdx(
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time"))
                                    )
                                + "' WHERE _id='"
                                + cursor.getInt(cursor.getColumnIndex("_id"))
                            + "'";

                    db.compileStatement(sqlStatement).executeUpdateDelete();

                    // The loop runs on the executor thread, so progress goes through
                    // updateProgress to reach the views.
                    updateProgress(cursor.getPosition(), totalRows);

                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            // A RuntimeException ends the loop at the failing row; earlier updates stay written
            // and later rows keep their old date_idx.
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    private void updateProgress(int position, int totalRows) {
        // Views may only be changed on the UI thread, so each progress step is queued there.
        runOnUiThread(() -> showProgress(position, totalRows));
    }

    @SuppressLint("Range")
    private void updateTransferDateIdx(Cursor cursor, int totalTransfers) {

        // Same loop as updateDateIdx, but transfer rows take their index from Functions.getDateIdx
        // instead of Database.getUniqueDateIdx.
        SQLiteDatabase db = database.getWritableDatabase();

        Log.i(TAG, "Updating...");

        try {
            if(cursor.moveToFirst()) {
                do {
                    String sqlStatement = "UPDATE table_movements SET date_idx = '"
                            + functions.getDateIdx(
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time"))
                            )
                            + "' WHERE _id='"
                            + cursor.getInt(cursor.getColumnIndex("_id"))
                            + "'";

                    db.compileStatement(sqlStatement).executeUpdateDelete();

                    updateProgress(cursor.getPosition(), totalTransfers);

                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /** CALLBACKS **/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** PUBLIC METHODS **/
    public void updateDateIdxOnBackground() {

        Log.i(TAG, "updateDateIdxOnBackground()");

        Intent intent = getIntent();

        if(intent.getBooleanExtra("force_week_update", false)) {
            // The stored flag is reset to 0 on the main thread before any rows are read.
            database.update("table_preferences", "value", "0", "key= 'date_idx_is_updated'");
        }

        Log.i(TAG, "Start dateIdx update...");

        // The cursor is opened here on the main thread and handed to the executor, which walks it.
        Cursor cursor = database.getCursor("SELECT * FROM table_movements WHERE transfer= '0' ORDER BY date_idx");
        int rows = cursor.getCount();
        progressBar.setMax(rows);
        textProgress.setText("0%");

        Executors.newSingleThreadExecutor().execute(() -> finishDateIdxUpdate(cursor, rows));
    }

    public void updateTransfersOnBackground() {

        Log.i(TAG, "updateTransfersOnBackground()");

        Cursor cursor = database.getCursor("SELECT * FROM table_movements WHERE transfer= '1' ORDER BY date_idx");
        // This halved count serves as both the bar's maximum and the divisor in showProgress.
        int rows = cursor.getCount() / 2;
        progressBar.setMax(rows);
        textProgress.setText("0%");

        Executors.newSingleThreadExecutor().execute(() -> finishTransferDateIdxUpdate(cursor, rows));
    }
}
