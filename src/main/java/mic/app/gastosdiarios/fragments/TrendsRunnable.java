/*
 * Wraps two FragmentTrends update steps for posting: code 0 runs runBackgroundUpdate, and any
 * other value runs onBackgroundUpdateDone. The code is final, so each instance always runs the
 * same step.
 */
package mic.app.gastosdiarios.fragments;

public final class TrendsRunnable implements Runnable {
    public final FragmentTrends fragment;
    public final int what;
    public TrendsRunnable(FragmentTrends fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void run() {
        switch (what) {
            case 0:
                fragment.runBackgroundUpdate();
                break;
            default:
                fragment.onBackgroundUpdateDone();
                break;
        }
    }
}
