/*
 * Forwards item clicks from an account list to FragmentAccounts.onAccountSelected, together with
 * the buffer list, icon view, label and dialog captured at construction. There is one behaviour
 * and no switch; all context comes from the constructor.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AccountsListItemClickListener implements AdapterView.OnItemClickListener {
    public final FragmentAccounts owner;
    public final List buffer;
    public final ImageView iconTarget;
    public final TextView label;
    public final Dialog dialog;
    public AccountsListItemClickListener(FragmentAccounts owner, ArrayList buffer, ImageView iconTarget,
                                         TextView label, Dialog dialog) {
        this.owner = owner;
        this.buffer = buffer;
        this.iconTarget = iconTarget;
        this.label = label;
        this.dialog = dialog;
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The captured context comes first, and the click's parent, view, position and id come
        // last.
        owner.onAccountSelected(buffer, iconTarget, label, dialog, parent,
                view, position, id);
    }
}
