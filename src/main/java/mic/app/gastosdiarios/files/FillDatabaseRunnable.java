/*
 * Wraps a FillDatabase static call as a Runnable so it can be handed to a thread or handler.
 * Selector 0 reports the fill as finished, and any other value runs the movement fill.
 */
package mic.app.gastosdiarios.files;

public final class FillDatabaseRunnable implements Runnable {

    public final int selector;
    public final FillDatabase fillDatabase;

    public FillDatabaseRunnable(FillDatabase fillDatabase, int selector) {
        this.selector = selector;
        this.fillDatabase = fillDatabase;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0: FillDatabase.notifyFillFinished(fillDatabase); break;
            default: FillDatabase.runFillMovements(fillDatabase); break;
        }
    }

}
