/*
 * Runs one of two static RestoreBackupFromJson steps on the stored instance, chosen by which: 0
 * runs runBackgroundRestore and any other value runs onRestoreFinished, so one Runnable class can
 * be posted for either step.
 */
package mic.app.gastosdiarios.server;

public final class RestoreBackupRunnable implements Runnable {
    public final int which;
    public final RestoreBackupFromJson restoreBackup;

    public RestoreBackupRunnable(RestoreBackupFromJson restoreBackupFromJson, int which) {
        this.which = which;
        this.restoreBackup = restoreBackupFromJson;
    }

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                RestoreBackupFromJson.runBackgroundRestore(this.restoreBackup);
                return;
            default:
                RestoreBackupFromJson.onRestoreFinished(this.restoreBackup);
                return;
        }
    }
}
