/*
 * Wraps two FragmentReportByCategory static update steps in a Runnable, chosen by what: 0 runs
 * runInterstitialUpdate, and any other value runs runReportUpdate. Only the fragment reference and
 * the code are held, so the same instance can be posted repeatedly.
 */
package mic.app.gastosdiarios.fragments;

public final class ReportByCategoryRunnable implements Runnable {
    public final FragmentReportByCategory fragment;
    public final int what;
    public ReportByCategoryRunnable(FragmentReportByCategory fragment, int what) {
        this.what = what;
        this.fragment = fragment;
    }
    @Override
    public void run() {
        switch (what) {
            case 0:
                FragmentReportByCategory.runInterstitialUpdate(
                        fragment);
                break;
            default:
                FragmentReportByCategory.runReportUpdate(fragment);
                break;
        }
    }
}
