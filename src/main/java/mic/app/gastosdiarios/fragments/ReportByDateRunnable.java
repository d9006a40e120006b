/*
 * Wraps two FragmentReportByDate steps for posting, chosen by what: 0 runs runInBackground, and
 * any other value runs updateInMainThread. The caller decides which thread runs each instance;
 * this class does not switch threads itself.
 */
package mic.app.gastosdiarios.fragments;

public final class ReportByDateRunnable implements Runnable {
    public final FragmentReportByDate fragment;
    public final int what;
    public ReportByDateRunnable(FragmentReportByDate fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void run() {
        switch (what) {
            case 0:
                fragment.runInBackground();
                break;
            default:
                fragment.updateInMainThread();
                break;
        }
    }
}
