/*
 * Packages one of three argument-free steps of ActivityUpdateTables as a Runnable so the step can
 * be posted and run later.
 */
package mic.app.gastosdiarios.activities;

/**
 * Runnable for UI updates in ActivityUpdateTables.
 */
public final class UpdateTablesRunnable implements Runnable {
    private final ActivityUpdateTables activity;
    private final int                  caseIndex;

    public UpdateTablesRunnable(ActivityUpdateTables activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void run() {
        // 0 ends the week update, 1 runs the table update body, and any other value ends the table
        // update.
        switch (caseIndex) {
            case 0: activity.finishWeekUpdate(); break;
            case 1: activity.runUpdateTablesBody(); break;
            default: activity.finishTablesUpdate(); break;
        }

    }
}
