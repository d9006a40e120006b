package mic.app.gastosdiarios.activities;

/**
 * Save hook of one page of ActivityAddRecords; the activity's save button calls the page that is
 * shown.
 */
public interface OnSaveListener {

    /**
     * Called on the page that is shown when the save button of ActivityAddRecords is pressed.
     */
    void save();
}
