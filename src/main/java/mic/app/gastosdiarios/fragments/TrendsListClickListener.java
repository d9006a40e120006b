/*
 * Handles two buttons for a FragmentTrends list by passing the captured entries to the fragment:
 * code 0 calls onSelectAllClick, and any other value calls onSelectNoneClick. The constructor
 * requires an ArrayList but keeps it in a List field.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class TrendsListClickListener implements View.OnClickListener {
    public final FragmentTrends fragment;
    public final List entries;
    public final int what;
    public TrendsListClickListener(FragmentTrends fragment, ArrayList entries, int what) {
        this.what = what;
        this.fragment = fragment;
        this.entries = entries;
    }
    @Override
    public void onClick(View v) {
        switch (what) {
            case 0:
                fragment.onSelectAllClick(entries, v);
                break;
            default:
                fragment.onSelectNoneClick(entries, v);
                break;
        }
    }
}
