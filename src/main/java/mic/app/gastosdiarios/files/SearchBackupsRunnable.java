package mic.app.gastosdiarios.files;

/**
 * Selector 0 shows the search result (main thread) and any other value runs the search (worker
 * thread).
 */
public final class SearchBackupsRunnable implements Runnable {

    public final int selector;
    public final SearchBackupsOnDevice searchBackups;

    public SearchBackupsRunnable(SearchBackupsOnDevice searchBackups, int selector) {
        this.selector = selector;
        this.searchBackups = searchBackups;
    }

    @Override
    public final void run() {
        // Here 0 is the main-thread step, the reverse of ResetDatabaseRunnable, where 0 runs on
        // the worker.
        switch (selector) {
            case 0: SearchBackupsOnDevice.finishSearch(searchBackups); break;
            default: SearchBackupsOnDevice.startSearch(searchBackups); break;
        }
    }

}
