/*
 * Forwards a click on the password settings controls to FragmentSettings, handing the same six
 * views plus the clicked view to one of two fragment methods. The constructor captures the
 * fragment, the views and a kind flag, and onClick picks the method from that flag, so one class
 * serves both the enable and the disable control.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public final class SettingsPasswordClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so a given listener always performs the same one of the two actions.
     */
    public final int kind;
    public final FragmentSettings fragment;
    public final TextView textViewEnabled;
    public final TextView textViewDisabled;
    public final EditText editTextPassword1;
    public final EditText editTextPassword2;
    public final EditText editTextEmail;
    public final Switch switchButton;

    public SettingsPasswordClickListener(FragmentSettings fragment, TextView textViewEnabled, TextView textViewDisabled, EditText editTextPassword1, EditText editTextPassword2, EditText editTextEmail, Switch switchButton, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.textViewEnabled = textViewEnabled;
        this.textViewDisabled = textViewDisabled;
        this.editTextPassword1 = editTextPassword1;
        this.editTextPassword2 = editTextPassword2;
        this.editTextEmail = editTextEmail;
        this.switchButton = switchButton;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 runs enablePasswordSelector and any other value disablePasswordSelector.
        switch(kind) {
            case 0:
                fragment.enablePasswordSelector(this.textViewEnabled, this.textViewDisabled, this.editTextPassword1, this.editTextPassword2, this.editTextEmail, this.switchButton, v);
                // This return keeps case 0 from falling through into the default branch, which
                // would also run the disable call.
                return;
            default:
                fragment.disablePasswordSelector(this.textViewEnabled, this.textViewDisabled, this.editTextPassword1, this.editTextPassword2, this.editTextEmail, this.switchButton, v);
        }
    }
}
