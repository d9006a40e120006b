/*
 * Binds two dialog buttons to FragmentDevelopment, passing the dialog captured at construction
 * along with the clicked view. Index 0 calls dismissAndShowSuggestions and any other index calls
 * dismissAndOpenFaq.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

public final class DevelopmentDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentDevelopment fragment;
    public final Dialog dialog;

    public DevelopmentDialogClickListener(FragmentDevelopment fragment, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.dismissAndShowSuggestions(dialog, v);
                break;
            default:
                fragment.dismissAndOpenFaq(dialog, v);
                break;
        }
    }
}
