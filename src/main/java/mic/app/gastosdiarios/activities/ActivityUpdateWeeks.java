/*
 * Recomputes the week value of every movement date on a worker thread with a progress bar, then
 * closes itself, first opening ActivityMain if the intent asks for it. onCreate sets up the views
 * and calls updateWeekNumberOnBackground. That method opens a cursor of distinct dates on the main
 * thread and hands it to a new single-thread executor. Each date gets one UPDATE, progress returns
 * to the main thread through runOnUiThread, and the finish step is posted to the main looper once
 * the pass ends.
 */
package mic.app.gastosdiarios.activities;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityUpdateWeeks extends AppCompatActivity {
    
    private final static String TAG = "UPDATE_WEEKS";
    
    private Database database;
    private Functions functions;
    // Views
    private ProgressBar progressBar;
    private TextView textProgress;
    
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
        
        updateWeekNumberOnBackground();
    }
    
    /**
     * Only logs and never calls super, so the back key cannot leave while weeks are rewritten.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        
        if (keycode == KeyEvent.KEYCODE_BACK) onBackPressed();
        
        return super.onKeyDown(keycode, event);
    }
    
    void displayProgress(int count, int total) {
        
        // Integer division happens before widening, so position 3 of 8 dates shows 37 %.
        double result = (count * 100) / total;
        String value = functions.roundDouble(result) + " %";
        textProgress.setText(value);
        progressBar.setProgress(count);
    }
    
    private void finishWeekUpdate() {
        
        if (getIntent().getBooleanExtra("start_activity_main", false)) startActivityMain();
        
        finish();
    }
    
    /**
     * Posts the finish even after a logged failure, because updateWeeks catches RuntimeException
     * itself.
     */
    void runWeekNumberUpdate(Cursor cursor, int total) {
       
        updateWeeks(cursor, total);
        // Finalizamos las operaciones en segundo plano
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> finishWeekUpdate());
    }
    
    private void startActivityMain() {
        
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
    
    private void updateProgress(int count, int total) {
        
        runOnUiThread(() -> displayProgress(count, total));
    }
    
    /**
     * Reads and writes no preference flag, so each run rewrites the week of every movement date,
     * one UPDATE per distinct date.
     */
    private void updateWeeks(Cursor cursor, int total) {
    
        SQLiteDatabase db = database.getWritableDatabase();
        
        Log.i(TAG, "Updating...");
        
        try {
            
            if (cursor.moveToFirst()) {
                
                do {
                    String date = cursor.getString(0);
                    String query = "UPDATE table_movements SET week = '" + functions.getWeekInteger(date) + "' WHERE date='" + date + "'";
                    db.compileStatement(query).executeUpdateDelete();
                    
                    updateProgress(cursor.getPosition(), total);
                    
                } while (cursor.moveToNext());
            }
    
        } catch (RuntimeException e) {
    
            Log.e(TAG, "error: " + e.getMessage());
        }
    }
    
    public void updateWeekNumberOnBackground() {
    
        if (getIntent().getBooleanExtra("force_week_update", false)) {
            
            // Resets the week_is_updated flag row to "0"; this class itself never reads that flag.
            database.update("table_preferences", "value", "0", "key='week_is_updated'");
        }
    
        Log.i(TAG, "Start week number update...");
    
        // The cursor is opened and counted on the main thread, then used only by the worker; the
        // count also sets the bar maximum.
        Cursor cursor = database.getCursor("SELECT DISTINCT date FROM table_movements ORDER BY date_idx");
        int countMovements = cursor.getCount();
        
        progressBar.setMax(countMovements);
        textProgress.setText("0%");
    
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runWeekNumberUpdate(cursor, countMovements));
    }
}
