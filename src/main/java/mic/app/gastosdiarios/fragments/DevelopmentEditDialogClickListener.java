/*
 * Hands a text field, its dialog and the clicked view together to a FragmentDevelopment handler
 * when a button is clicked. Index 0 calls sendSuggestionOnClick and any other index calls
 * sendTranslationSuggestionOnClick, so both buttons can share this class.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class DevelopmentEditDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentDevelopment fragment;
    public final EditText editText;
    public final Dialog dialog;

    public DevelopmentEditDialogClickListener(FragmentDevelopment fragment, EditText editText, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.sendSuggestionOnClick(editText, dialog, v);
                break;
            default:
                fragment.sendTranslationSuggestionOnClick(editText, dialog, v);
                break;
        }
    }
}
