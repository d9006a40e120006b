/*
 * Wraps one of three FragmentBudgets update steps so it can be given to anything that accepts a
 * Runnable. Kind 0 runs updateInBackground, 1 runs updateFinished, and any other value runs
 * updateOnBackground.
 */
package mic.app.gastosdiarios.fragments;

public final class BudgetsRunnable implements Runnable {
    public final int kind;
    public final FragmentBudgets fragment;

    public BudgetsRunnable(FragmentBudgets fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                this.fragment.updateInBackground();
                return;
            case 1:
                this.fragment.updateFinished();
                return;
            default:
                this.fragment.updateOnBackground();
        }
    }
}
