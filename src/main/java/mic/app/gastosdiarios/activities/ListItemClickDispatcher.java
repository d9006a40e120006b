/*
 * Handles a choice from a list dialog in one of three screens. The listener is built with the item
 * list, a TextView and the dialog, and forwards them with the click details to the handler
 * selected by caseIndex.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.fragments.FragmentDevelopment;
import mic.app.gastosdiarios.fragments.FragmentSettings;

/**
 * Generic item click dispatcher for ListView items.
 */
public final class ListItemClickDispatcher implements AdapterView.OnItemClickListener {

    private final Dialog dialog;
    private final List   items;
    private final Object target;
    private final int    caseIndex;

    /**
     * Declared as TextView so the categories screen can pass any text view. Case 1 and the default
     * case cast it to EditText, so those screens must supply an EditText.
     */
    private final TextView textView;

    public ListItemClickDispatcher(Object target, List items, TextView textView, Dialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.items = items;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Index 0 goes to ActivityEditCategories, 1 to FragmentDevelopment, and every other value
        // to FragmentSettings.
        switch (caseIndex) {
            case 0: ((ActivityEditCategories) target).pickAccountEdit(items, textView, dialog, parent, view, position, id); break;
            case 1: ((FragmentDevelopment) target).selectStringItem(items, (EditText) textView, dialog, parent, view, position, id); break;
            default: ((FragmentSettings) target).selectString(items, (EditText) textView, dialog, parent, view, position, id); break;
        }

    }

}
