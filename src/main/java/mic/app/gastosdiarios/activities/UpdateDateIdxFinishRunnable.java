/*
 * Packages the final step of a date index update in ActivityUpdateDateIdx as a Runnable, for
 * regular rows or for transfers. The call carries its cursor and row position so it can be queued
 * and run later.
 */
package mic.app.gastosdiarios.activities;

import android.database.Cursor;

/**
 * Runnable that finishes a date index update, or its transfer variant, in ActivityUpdateDateIdx.
 */
public final class UpdateDateIdxFinishRunnable implements Runnable {
    private final ActivityUpdateDateIdx activity;
    private final Cursor cursor;
    private final int                 position;
    private final int                 caseIndex;

    public UpdateDateIdxFinishRunnable(ActivityUpdateDateIdx activity, Cursor cursor, int position, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void run() {
        // Index 0 finishes the regular update; every other value finishes the transfer variant,
        // with the same cursor and position.
        switch (caseIndex) {
            case 0: activity.finishDateIdxUpdate(cursor, position); break;
            default: activity.finishTransferDateIdxUpdate(cursor, position); break;
        }
    }
}
