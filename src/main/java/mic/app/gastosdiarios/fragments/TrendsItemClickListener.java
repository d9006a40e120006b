/*
 * Routes item clicks in two FragmentTrends dialogs to the fragment, passing the captured dialog
 * with the click's parent, view, position and id. Code 0 goes to the period handler and any other
 * value to the type handler. No entries list is captured, so only the adapter view and position
 * identify the pick.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class TrendsItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentTrends fragment;
    public final Dialog dialog;
    public final int what;
    public TrendsItemClickListener(FragmentTrends fragment, Dialog dialog, int what) {
        this.what = what;
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (what) {
            case 0:
                fragment.onPeriodItemSelected(dialog, parent, view, position,
                        id);
                break;
            default:
                fragment.onTypeItemSelected(dialog, parent, view,
                        position, id);
                break;
        }
    }
}
