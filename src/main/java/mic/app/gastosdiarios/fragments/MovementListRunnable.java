/*
 * Wraps one of two FragmentMovementList steps so it can be given to code that accepts a Runnable.
 * Kind 0 runs updateListInBackground, and any other kind runs onListUpdated.
 */
package mic.app.gastosdiarios.fragments;

public final class MovementListRunnable implements Runnable {
    public final int kind;
    public final FragmentMovementList fragment;

    public MovementListRunnable(FragmentMovementList fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                this.fragment.updateListInBackground();
                return;
            default:
                this.fragment.onListUpdated();
        }
    }
}
