/*
 * Wraps one of three FragmentAccounts steps in a Runnable, chosen by what, so they can be posted
 * for later execution: 0 runs updateOnBackground, 1 runs onUpdateFinished, and any other value
 * runs onReadDatabase.
 */
package mic.app.gastosdiarios.fragments;

public final class AccountsRunnable implements Runnable {
    public final FragmentAccounts fragment;
    public final int what;
    public AccountsRunnable(FragmentAccounts fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void run() {
        switch (what) {
            case 0:
                fragment.updateOnBackground();
                break;
            case 1:
                fragment.onUpdateFinished();
                break;
            default:
                fragment.onReadDatabase();
                break;
        }
    }
}
