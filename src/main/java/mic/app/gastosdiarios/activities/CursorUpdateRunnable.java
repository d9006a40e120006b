/*
 * Packages a week-number update for one cursor row as a Runnable for either of two update screens,
 * so the call can be queued and run later. The cursor and position are held as given and passed on
 * only when run executes.
 */
package mic.app.gastosdiarios.activities;

import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Runnable for cursor-based UI updates.
 */
public final class CursorUpdateRunnable implements Runnable {
    private final AppCompatActivity activity;
    private final Cursor            cursor;
    private final int               position;
    private final int               caseIndex;

    public CursorUpdateRunnable(AppCompatActivity activity, Cursor cursor, int position, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity  = activity;
        this.cursor    = cursor;
        this.position  = position;
    }

    @Override
    public void run() {
        // Index 0 goes to ActivityUpdateTables and every other value goes to ActivityUpdateWeeks,
        // so activity must be of the matching type.
        switch (caseIndex) {
            case 0: ((ActivityUpdateTables) activity).runWeekNumberUpdate(cursor, position); break;
            default: ((ActivityUpdateWeeks) activity).runWeekNumberUpdate(cursor, position); break;
        }
    }
}
