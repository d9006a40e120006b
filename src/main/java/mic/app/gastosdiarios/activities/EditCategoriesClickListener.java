package mic.app.gastosdiarios.activities;

import android.view.View;

/**
 * Click listener for ActivityEditCategories action buttons.
 */
public final class EditCategoriesClickListener implements View.OnClickListener {
    private final ActivityEditCategories activity;
    private final int                    caseIndex;

    public EditCategoriesClickListener(ActivityEditCategories activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Indices 0 to 6 map to fixed buttons; any other value opens the icon store, so adding a
        // button means inserting a case before the default.
        switch (caseIndex) {
            case 0:  ActivityEditCategories.showGalleryFromEdit(activity, view);    break;
            case 1:  ActivityEditCategories.goBack(activity, view);                 break;
            case 2:  ActivityEditCategories.openNewCategory(activity, view);        break;
            case 3:  ActivityEditCategories.openCopyDialog(activity, view);         break;
            case 4:  ActivityEditCategories.openDeleteDialog(activity, view);       break;
            case 5:  ActivityEditCategories.cancelSelection(activity, view);        break;
            case 6:  ActivityEditCategories.openAccountPicker(activity, view);      break;
            default: ActivityEditCategories.openIconStore(activity, view);          break;
        }
    }
}
