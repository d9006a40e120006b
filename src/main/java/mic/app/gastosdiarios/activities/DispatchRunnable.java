/*
 * Packages a call that takes two ints, on one of five targets, as a Runnable so it can be queued
 * and run later. The constructor takes the two ints before the index and target. run casts target
 * according to caseIndex and passes firstArg and secondArg in that order.
 */
package mic.app.gastosdiarios.activities;

import mic.app.gastosdiarios.dialogs.datetime.date.YearPickerView;
import mic.app.gastosdiarios.server.RestoreBackupFromJson;

/**
 * Runnable that dispatches two int arguments to one of several targets,
 * chosen by the case index.
 */
public final class DispatchRunnable implements Runnable {

    private final int    firstArg;
    private final Object target;
    private final int    secondArg;

    private final int caseIndex;

    public DispatchRunnable(int firstArg, int secondArg, int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void run() {
        // Cases 0 to 2 forward to progress methods of three update activities and case 3 scrolls a
        // YearPickerView; what the two ints mean is up to each target.
        switch (caseIndex) {
            case 0:
                ((ActivityUpdateDateIdx) target).showProgress(firstArg, secondArg);
                break;

            case 1:
                ((ActivityUpdateTables) target).displayProgress(firstArg, secondArg);
                break;

            case 2:
                ((ActivityUpdateWeeks) target).displayProgress(firstArg, secondArg);
                break;

            case 3:
                ((YearPickerView) target).scrollToPosition(firstArg, secondArg);
                break;

            // Any index above 3, or a negative one, reaches the static publishProgress of the
            // restore class, with target passed explicitly as its first parameter.
            default:
                RestoreBackupFromJson.publishProgress((RestoreBackupFromJson) target, firstArg, secondArg);
                break;
        }

    }

}
