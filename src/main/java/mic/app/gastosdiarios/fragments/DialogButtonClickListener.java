/*
 * One click listener class serves two different dialogs by overloading its constructor. Each
 * constructor fixes kind and packs its arguments into shared generic fields: text, view and extra1
 * to extra3. onClick casts them back by kind. What each field means therefore depends on which
 * constructor built the instance.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final String text;
    public final Dialog dialog;
    public final Fragment fragment;
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;
    public final View view;

    /**
     * Kind 0 layout: text holds the detail string and view holds the ListView. extra1 holds the
     * Button, and extra2 and extra3 hold the title and total TextViews.
     */
    public DialogButtonClickListener(FragmentFrequentRecords fragment, String detail, ListView listDetail, Button button, TextView textTitle, TextView textTotal, Dialog dialog) {
        kind = 0;
        this.fragment = fragment;
        text = detail;
        view = listDetail;
        extra1 = button;
        extra2 = textTitle;
        extra3 = textTotal;
        this.dialog = dialog;
    }

    /**
     * Kind 1 layout: view holds the EditText with the target amount, text the source account and
     * extra1 to extra3 hold three strings, in the order target account, source amount, detail.
     */
    public DialogButtonClickListener(FragmentTransfer fragment, Dialog dialog, EditText editTargetAmount, String sourceAccount, String targetAccount, String sourceAmount, String detail) {
        kind = 1;
        this.fragment = fragment;
        this.dialog = dialog;
        view = editTargetAmount;
        text = sourceAccount;
        extra1 = targetAccount;
        extra2 = sourceAmount;
        extra3 = detail;
    }

    @Override
    public final void onClick(View v) {
        // Kind is set only by the constructors, so every cast below matches the constructor that
        // filled the fields.
        switch(kind) {
            case 0:
                ((FragmentFrequentRecords) fragment).onDialogButtonClick(text, (ListView)view, (Button)extra1, (TextView)extra2, (TextView)extra3, dialog, v);
                return;
            default:
                // The dialog is dismissed first. The target amount is then read from the EditText
                // at click time, so any edit made while the dialog was open is used. The arguments
                // to save go in this order: source account, target account, source amount, typed
                // target amount, detail.
                dialog.dismiss();
                ((FragmentTransfer) fragment).save(text, (String)extra1, (String)extra2, ((EditText)view).getText().toString(), (String)extra3);
                return;
        }
    }

    // 0 for FragmentFrequentRecords, 1 for FragmentTransfer
    public final int kind;
}
