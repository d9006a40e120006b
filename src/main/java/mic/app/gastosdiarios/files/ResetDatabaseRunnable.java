package mic.app.gastosdiarios.files;

/**
 * Selector 0 resets the database (worker thread) and any other value shows the result (main
 * thread).
 */
public final class ResetDatabaseRunnable implements Runnable {

    public final int selector;
    public final ResetDatabase resetDatabase;

    public ResetDatabaseRunnable(ResetDatabase resetDatabase, int selector) {
        this.selector = selector;
        this.resetDatabase = resetDatabase;
    }

    @Override
    public final void run() {
        // Here 0 is the worker step. SearchBackupsRunnable uses 0 for its main-thread step, the
        // reverse of this.
        switch (selector) {
            case 0: ResetDatabase.resetInBackground(resetDatabase); break;
            default: ResetDatabase.showResultOnMainThread(resetDatabase); break;
        }
    }

}
