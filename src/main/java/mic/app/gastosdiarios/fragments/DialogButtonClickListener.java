package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One listener class serves two unrelated dialogs; kind, set by the constructor used, decides how
 * the shared fields are cast back in onClick.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final String text;
    public final Dialog dialog;
    public final Fragment fragment;
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;
    public final View view;

    /**
     * Kind 0 layout: view holds the ListView, extra1 the Button, extra2 and extra3 the two
     * TextViews.
     */
    public DialogButtonClickListener(FragmentFrequentRecords f, String t, ListView lv, Button btn, TextView desc, TextView value, Dialog dlg) {
        kind = 0;
        fragment = f;
        text = t;
        view = lv;
        extra1 = btn;
        extra2 = desc;
        extra3 = value;
        dialog = dlg;
    }

    /**
     * Kind 1 layout: view holds the EditText and extra1 to extra3 hold three strings, in the order
     * filter, column, cursor.
     */
    public DialogButtonClickListener(FragmentTransfer ft, Dialog dlg, EditText et, String t, String filter, String column, String cursor) {
        kind = 1;
        fragment = ft;
        dialog = dlg;
        view = et;
        text = t;
        extra1 = filter;
        extra2 = column;
        extra3 = cursor;
    }

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 takes the FragmentTransfer path, so the casts there throw
        // ClassCastException if the fields were filled for kind 0.
        switch(kind) {
            case 0:
                ((FragmentFrequentRecords) fragment).onDialogButtonClick(text, (ListView)view, (Button)extra1, (TextView)extra2, (TextView)extra3, dialog, v);
                return;
            default:
                dialog.dismiss();
                ((FragmentTransfer) fragment).save(text, (String)extra1, (String)extra2, ((EditText)view).getText().toString(), (String)extra3);
                return;
        }
    }

    // 0 for FragmentFrequentRecords, 1 for FragmentTransfer
    public final int kind;
}
