package mic.app.gastosdiarios.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Both handlers get the same two text views, three inputs and switch; only kind decides which
 * password handler runs.
 */
public final class SettingsClickListener2 implements View.OnClickListener {
    public final int kind;
    public final FragmentSettings fragment;
    public final TextView titleView;
    public final TextView subtitleView;
    public final EditText input1;
    public final EditText input2;
    public final EditText input3;
    public final Switch toggle;

    /**
     * Any null view is passed on to the handler as null; nothing here checks for it.
     */
    public SettingsClickListener2(FragmentSettings fragment, TextView title, TextView subtitle, EditText in1, EditText in2, EditText in3, Switch toggle, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.titleView = title;
        this.subtitleView = subtitle;
        this.input1 = in1;
        this.input2 = in2;
        this.input3 = in3;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 runs selectPasswordEnabled and any other value selectPasswordDisabled.
        switch(kind) {
            case 0:
                fragment.enablePasswordSelector(this.titleView, this.subtitleView, this.input1, this.input2, this.input3, this.toggle, v);
                return;
            default:
                fragment.disablePasswordSelector(this.titleView, this.subtitleView, this.input1, this.input2, this.input3, this.toggle, v);
        }
    }
}
