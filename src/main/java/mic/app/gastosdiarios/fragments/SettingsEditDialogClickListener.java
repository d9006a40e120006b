/*
 * Passes a text field, its dialog and the clicked view to FragmentSettings when a button is
 * clicked. Index 0 calls sendSuggestionFromDialog and any other index calls
 * sendTranslationFromDialog, so both buttons can share this class.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class SettingsEditDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentSettings fragment;
    /**
     * The field itself is stored rather than its text, so the handler reads whatever is typed at
     * click time.
     */
    public final EditText editText;
    public final Dialog dialog;

    public SettingsEditDialogClickListener(FragmentSettings fragment, EditText editText, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.sendSuggestionFromDialog(editText, dialog, v);
                break;
            default:
                fragment.sendTranslationFromDialog(editText, dialog, v);
                break;
        }
    }
}
