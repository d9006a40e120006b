package mic.app.gastosdiarios.activities;

import android.database.Cursor;

/**
 * Runnable for UI updates in ActivityUpdateDateIdx.
 */
public final class UpdateDateIdxRunnable2 implements Runnable {
    private final ActivityUpdateDateIdx activity;
    private final Cursor cursor;
    private final int                 position;
    private final int                 caseIndex;

    public UpdateDateIdxRunnable2(ActivityUpdateDateIdx activity, Cursor cursor, int position, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void run() {
        // Only 0 selects the date index update; every other value selects the transfer variant, so
        // a mistyped index silently runs the transfer path.
        switch (caseIndex) {
            case 0: activity.finishDateIdxUpdate(cursor, position); break;
            default: activity.finishTransferDateIdxUpdate(cursor, position); break;
        }
    }
}
