/*
 * Opens an account list from a button in ActivityEditCategories, giving the handler the TextView
 * stored at construction along with the clicked view.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener for TextView-based buttons in ActivityEditCategories.
 */
public final class EditCategoriesTextClickListener implements View.OnClickListener {
    private final ActivityEditCategories activity;
    private final TextView               textView;
    private final int                    caseIndex;

    public EditCategoriesTextClickListener(ActivityEditCategories activity, TextView textView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        // 0 shows accounts for the edit form; any other index shows them for the copy action, with
        // the same stored TextView in both cases.
        switch (caseIndex) {
            case 0: activity.showAccountsFromEdit(textView, view); break;
            default: activity.showAccountsForCopy(textView, view); break;
        }
    }
}
