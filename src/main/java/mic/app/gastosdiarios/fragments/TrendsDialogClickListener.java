/*
 * Binds a dialog's two buttons to FragmentTrends, passing the text view, position and dialog fixed
 * at construction together with the clicked view. Index 0 confirms and any other index cancels,
 * and both handlers receive the same context.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public final class TrendsDialogClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final FragmentTrends fragment;
    public final TextView textView;
    /**
     * Captured when the listener is built, so it keeps the value chosen then and is not read again
     * on click.
     */
    public final int position;
    public final Dialog dialog;

    public TrendsDialogClickListener(FragmentTrends fragment, TextView textView, int position, Dialog dialog, int index) {
        this.caseIndex = index;
        this.fragment = fragment;
        this.textView = textView;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseIndex) {
            case 0:
                fragment.onDialogConfirmClick(textView, position, dialog, v);
                break;
            default:
                fragment.onDialogCancelClick(textView, position, dialog, v);
                break;
        }
    }
}
