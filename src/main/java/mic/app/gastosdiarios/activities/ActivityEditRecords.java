/*
 * Loads one stored movement by the id passed in the launching Intent and fills the amount,
 * account, category, detail, date, time and photo fields from it. It writes the edited values back
 * through Database when saved. onCreate builds the themed views, gives each clickable view an
 * EditRecordsClickListener with a numeric code, then calls updateView, which either loads the row
 * or shows an error dialog that finishes the activity. The fields account, category, date, time,
 * sign, dateIdx and id carry the row's state between loading, the picker dialogs and saveMovement.
 * The public static methods at the end forward to private instance methods so that listener and
 * callback objects outside the class can reach them.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelPhoto;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

public class ActivityEditRecords extends AppCompatActivity {

    /**
     * Tag for the Log calls that trace the loaded id, the query and transfer updates.
     */
    private static final String TAG = "ACTIVITY_EDIT_RECORDS";
    private CardView cardViewPhotos;
    private BannerManager bannerManager;
    private ImageView imageCategory;
    private ImageView imageAccount;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;
    private EditText editAmount;
    private EditText editDetail;
    private Theme theme;
    private CustomDialog customDialog;
    private CapturePhotos capture;
    private Database database;
    private Functions functions;
    /**
     * Account name: it starts from getSelectedAccount, the loaded row replaces it, the account
     * picker changes it, and saveMovement re-reads it from the spinnerAccount label.
     */
    private String account;
    private String category;
    private String detail;
    /**
     * Stored date value as handed to Database; the screen shows it converted by getDateToDisplay,
     * and the calendar callback replaces both.
     */
    private String date;
    /**
     * Date index read from the loaded row; updateTransfer is keyed by it, while a normal save
     * computes a fresh one with getUniqueDateIdx.
     */
    private String dateIdx;
    /**
     * Stored time string that showDialogTime slices by fixed positions, so it must keep a
     * two-digit hour, two-digit minute and two-letter marker, e.g. "09:30 pm".
     */
    private String time;
    /**
     * "+" marks income; any other value is treated as an expense when choosing the title, the
     * amount icon and the category list.
     */
    private String sign;
    private String isoCode;
    /**
     * Row id from the Intent; 0 means there is no row to load, and it is set back to 0 when the
     * screen copies a record.
     */
    private long id;
    /**
     * Read from the row and passed unchanged to writeMovement.
     */
    private boolean isConfirmed;
    /**
     * Read from the row; it swaps some click listeners in updateView and picks the save path in
     * saveMovement.
     */
    private boolean isTransfer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_records);

        capture = new CapturePhotos(this);
        database = new Database(this);
        customDialog = new CustomDialog(this);
        functions = new Functions(this);
        // database must already exist here, since getSelectedAccount queries it.
        account = getSelectedAccount();
        bannerManager = new BannerManager(this);
        bannerManager.setBanner(R.string.id_admob_banner_edit_records);

        View mainView = findViewById(android.R.id.content);
        theme = new Theme(this, mainView);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The support ActionBar can be null; title and home/up controls are turned off so only the
        // toolbar's own content shows.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        theme.setLayoutMain(R.id.layoutMain);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setCardView(R.id.cardView1);
        // Reference kept so updateView can hide the photo card for transfers.
        cardViewPhotos = theme.setCardView(R.id.cardView2);
        ImageView iconCalculator = theme.setImageView(R.id.imageCalculator);
        ImageView iconAmount = findViewById(R.id.imageAmount);
        // Expense icon by default; updateView switches to the income icon when sign is "+".
        iconAmount.setImageResource(R.drawable.cristal_add_expense);
        imageCategory = findViewById(R.id.imageCategory);
        imageAccount = findViewById(R.id.imageAccount);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);

        // CapturePhotos gets the root view to look up its photo views.
        capture.setPhotoViews(mainView);
        theme.setLayoutLine(R.id.layoutLine1);
        theme.setLayoutLine(R.id.layoutLine2);
        theme.setImageView(R.id.imageIncomeCategory).setVisibility(View.GONE);
        theme.setImageView(R.id.imageExpenseCategory).setVisibility(View.GONE);

        findViewById(R.id.layoutLine2).setVisibility(View.GONE);
        // Each listener gets this activity and a code; codes 0 to 9 are wired here, and updateView
        // replaces some of them with codes 10 to 12 for transfers.
        theme.setImageView(R.id.imageCamera).setOnClickListener(new EditRecordsClickListener(this,0));
        theme.setImageView(R.id.imageGallery).setOnClickListener(new EditRecordsClickListener(this,1));

        theme.setActionButton(R.id.actionButtonClose).setOnClickListener(new EditRecordsClickListener(this,2));
        View buttonAction = theme.setActionButton(R.id.actionButtonSave);
        buttonAction.setOnClickListener(new EditRecordsClickListener(this,3));

        iconCalculator.setOnClickListener(new EditRecordsClickListener(this,4));
        spinnerCategory.setOnClickListener(new EditRecordsClickListener(this,5));
        spinnerAccount.setOnClickListener(new EditRecordsClickListener(this,6));
        textDate.setOnClickListener(new EditRecordsClickListener(this,7));
        textTime.setOnClickListener(new EditRecordsClickListener(this,8));

        View buttonSave = theme.setButtonSave(R.id.buttonSave);
        buttonSave.setOnClickListener(new EditRecordsClickListener(this,9));

        // The preference picks which save control is visible: 0 hides the bottom buttonSave, 1
        // (also the default when unset) hides the floating action button, and any other value
        // leaves both visible.
        int button = functions.getSharedPreferences().getInt("button_save", 1);
        if (button == 0) buttonSave.setVisibility(View.INVISIBLE);
        if (button == 1) buttonAction.setVisibility(View.INVISIBLE);

        //keyboard to Amount editText for record expenses
        updateView();
        // The 500 ms delay asks for the keyboard after the layout is on screen; new Handler() here
        // posts to the main thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(this::showKeyboard, 500);

    }

    /**
     * Returns the account to preselect: the database's first selected account, unless that equals
     * the localized "all" text. In that case it uses the first name from getListAccounts, or the
     * localized "cash" text when the list is empty. updateView overwrites the result when a row
     * loads.
     */
    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        if (account.equals(getString(R.string.all))) {
            List<String> list = database.getListAccounts();
            String accName = getString(R.string.cash);
            if (!list.isEmpty())
                accName = list.get(0);
            return accName;
        } else
            return account;
    }

    /**
     * Reads the "copy_record" and "id" extras and queries table_movements for that id. Fields and
     * views are filled only when id is positive and the cursor has a row; otherwise
     * showDialogError runs. For example, a missing id extra gives 0, so the query still runs but
     * the branch fails and the error dialog appears.
     */
    private void updateView() {
        Intent intent = getIntent();
        boolean copy = intent.getBooleanExtra("copy_record", false);
        id = intent.getLongExtra("id", 0);
        String sql = "SELECT * FROM table_movements WHERE _id = '" + id + "'";
        Cursor cursor = database.getCursor(sql);
        int categoryIcon;
        Currency currency;

        Log.i(TAG, "id: " + id);
        if (id > 0 && cursor.moveToFirst()) {
            currency = new Currency(this);
            Log.i(TAG, "sql: " + sql);
            category = database.getString(cursor, "category");
            account = database.getString(cursor, "account");
            double amount = database.getDouble(cursor, "amount");
            sign = database.getString(cursor, "sign");
            detail = database.getString(cursor, "detail");
            date = database.getString(cursor, "date");
            time = database.getString(cursor, "time");
            isoCode = database.getString(cursor, "iso_code");
            dateIdx = database.getString(cursor, "date_idx");
            isTransfer = database.getBoolean(cursor, "transfer");
            isConfirmed = database.getBoolean(cursor, "confirmed");

            // Photos are loaded before the copy check, so a copied record starts with the
            // original's photos.
            capture.setPhotos(getPhotos(cursor));
            capture.loadPhotos();
            // For a copy, id becomes 0, so saveMovement skips the transfer update (which needs id
            // > 0) and hands 0 to writeMovement; the title changes by sign.
            if (copy) {
                id = 0;
                TextView textTitle = findViewById(R.id.textTitle);
                int text = sign.equals("+") ? R.string.dialog_copy_income : R.string.dialog_copy_expense;
                textTitle.setText(text);
            }

            // For transfers the photo card is hidden and the category, account and date clicks get
            // codes 10 to 12 instead; the time and amount fields keep their normal handlers.
            if (isTransfer) {
                cardViewPhotos.setVisibility(View.GONE);
                spinnerCategory.setOnClickListener(new EditRecordsClickListener(this,10));
                spinnerAccount.setOnClickListener(new EditRecordsClickListener(this,11));
                textDate.setOnClickListener(new EditRecordsClickListener(this,12));
            }

            // The icon lookup uses category, sign, account and the transfer flag together.
            categoryIcon = database.getCategoryIcon(category, sign, account, isTransfer);
            imageAccount.setImageResource(database.getAccountIcon(account));
            imageCategory.setImageResource(categoryIcon);
            // The amount is shown as rounded by Currency.
            editAmount.setText(currency.roundDouble(amount));
            spinnerAccount.setText(account);
            spinnerCategory.setText(category);
            editDetail.setText(detail);
            textDate.setText(functions.getDateToDisplay(date));
            textTime.setText(functions.getTimeToDisplay(time));

            if (sign.equals("+")) {
                ImageView image = findViewById(R.id.imageAmount);
                image.setImageResource(R.drawable.cristal_add_income);
            }

        } else showDialogError();

    }

    /**
     * The "picture" column holds several URIs in one string; stringToList splits it and each entry
     * becomes one ModelPhoto, so no entries gives an empty list.
     */
    private List<ModelPhoto> getPhotos(Cursor cursor) {
        String photoUri = database.getString(cursor, "picture");
        List<String> uris = functions.stringToList(photoUri);
        List<ModelPhoto> photos = new ArrayList<>();
        for (String uri : uris)
            photos.add(new ModelPhoto(uri));
        return photos;
    }

    private void takeCameraPhoto() {
        capture.takePhotoFromCamera();
    }

    private void takeGalleryPhoto() {
        capture.takePhotoFromGallery();
    }

    private void goBack() {
        onBackPressed();
    }

    private void saveFromButton() {
        saveMovement();
    }

    private void saveFromActionButton() {
        saveMovement();
    }

    private void openCalculator() {
        showDialogCalculator();
    }

    private void openAccounts() {
        showDialogAccounts();
    }

    private void openCategories() {
        showDialogCategories();
    }

    private void openCalendar() {
        showDialogCalendar();
    }

    private void openTime() {
        showDialogTime();
    }

    /**
     * Account dialog click: takes the model at position, updates the account field, label and
     * icon, then clears the category. showDialogCategories queries categories with the current
     * account, so the user picks again from that account's list. The adapter, view and id
     * arguments are unused.
     */
    private void selectAccount(List<ModelAccounts> list, Dialog dialog,
                               AdapterView<?> adapterView, View view, int position, long id) {
        ModelAccounts account = list.get(position);
        this.account = account.getAccount();
        spinnerAccount.setText(this.account);
        imageAccount.setImageResource(account.getResource());
        resetSpinnerCategory();
        dialog.dismiss();
    }

    /**
     * Only the label and icon change; saveMovement reads the category back from spinnerCategory's
     * text.
     */
    private void selectCategory(List<ModelCategories> list, Dialog dialog,
                                AdapterView<?> adapterView, View view, int position, long id) {
        ModelCategories category = list.get(position);
        spinnerCategory.setText(category.getCategory());
        spinnerCategory.setTextColor(theme.getEditTextColor());
        imageCategory.setImageResource(category.getResource());
        dialog.dismiss();
    }

    /**
     * An empty calculator result leaves the current amount as it is.
     */
    private void setCalculatorAmount(String amount) {
        if (!amount.isEmpty()) {
            editAmount.setText(amount);
        }
    }

    /**
     * An empty date is ignored; otherwise the stored value and the shown text change together.
     */
    private void applyDate(String date) {
        if (!date.isEmpty()) {
            this.date = date;
            textDate.setText(functions.getDateToDisplay(date));
        }
    }

    /**
     * The AM/PM flag is taken from hourOfDay itself, so second is not used.
     */
    private void applyTime(RadialPickerLayout radialPickerLayout,
                           int hourOfDay, int minute, int second) {
        // saveMovement reads the time from textTime's label via getTimeApp, so this label is what
        // gets saved, while the time field feeds showDialogTime.
        time = functions.getTime(hourOfDay, minute, functions.getAmPm(hourOfDay));
        textTime.setText(functions.getTimeToDisplay(time));
    }

    /**
     * Closes the error dialog and the activity, since with no loaded row there is nothing to edit.
     */
    private void dismissErrorAndFinish(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * The three transfer handlers all show the same message dialog and ignore the view.
     */
    private void showTransferMessage(View view) {
        showDialogMessage();
    }

    private void showTransferMessageDate(View view) {
        showDialogMessage();
    }

    private void showTransferMessageCategory(View view) {
        showDialogMessage();
    }

    /**
     * Puts the placeholder text and empty icon back in the theme's plain text color; saveMovement
     * refuses to save while that placeholder text remains.
     */
    private void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    /**
     * Reads the current view texts, validates them in order, and on success either updates a
     * transfer or writes a movement, then refreshes widgets and closes.
     */
    private void saveMovement() {
        String fixedNull = getString(R.string.spinner_category);
        String amount = editAmount.getText().toString();
        // The time comes from the displayed label converted back by getTimeApp, not from the time
        // field.
        String timeApp = functions.getTimeApp(textTime.getText().toString());
        account = spinnerAccount.getText().toString();
        category = spinnerCategory.getText().toString();
        detail = editDetail.getText().toString();
        boolean canSave = false;

        // Checks run in order and only the first failure shows a dialog; here only the exact text
        // "0" counts as zero, and any "-" is refused.
        if (amount.equals("") || (amount.equals("0") || amount.contains("-"))) {
            customDialog.showDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(fixedNull)) {
            customDialog.showDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
        } else if (functions.isNotValidDouble(amount)) {
            String message = getString(R.string.message_attention_46);
            customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            canSave = true;
        }

        amount = functions.getFormattedValue(amount);

        if (canSave) {
            // Only an existing transfer (id > 0) uses updateTransfer, keyed by the loaded dateIdx
            // with amount, detail, date and time; account and category are not passed. A copied
            // transfer has id 0 and takes the writeMovement path.
            if (isTransfer && id > 0) {
                database.updateTransfer(amount, detail, date, timeApp, this.dateIdx, isoCode);
                Log.i(TAG, "update transfer: " + this.dateIdx);

            } else {
                // A new unique date index is built from date and time, and saveTempPhotos runs
                // before getPhotoNames is read for the row.
                String uniqueDateIdx = database.getUniqueDateIdx(date, timeApp);
                capture.saveTempPhotos();
                database.writeMovement((int) id, account, category, amount, sign,
                        detail, date, timeApp, uniqueDateIdx, capture.getPhotoNames(), "", isConfirmed, isTransfer);
            }
            // After saving: toast, widget refresh, then close with the same animation as
            // onBackPressed.
            functions.toast(R.string.message_toast_01);
            new WidgetHandler(this, this).update();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
        }
    }

    /**
     * Fetches account rows with the current account passed in and shows them in a list dialog;
     * item clicks go to EditRecordsItemClickListener with code 1.
     */
    private void showDialogAccounts() {
        ArrayList<ModelAccounts> list = database.getListRowAccounts(account);
        @SuppressLint("InflateParams")
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listViewSpinner = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(this, functions.isTablet(), list);
        listViewSpinner.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new EditRecordsItemClickListener(this, list, dialog,1);
        listViewSpinner.setOnItemClickListener(listener);
    }

    /**
     * The category list is filtered by the label text, sign and account. When it is empty the user
     * is offered category creation for this account instead of an empty list; item clicks use code
     * 0.
     */
    private void showDialogCategories() {
        String selectedCategory = spinnerCategory.getText().toString();
        ArrayList<ModelCategories> list = database.getListRowCategories(selectedCategory, sign, account, false);
        if (!list.isEmpty()) {
            @SuppressLint("InflateParams")
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listViewSpinner = customDialog.setListViewDialog(R.id.listView);
            AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(this, functions.isTablet(), list);
            listViewSpinner.setAdapter(adapter);
            AdapterView.OnItemClickListener listener = new EditRecordsItemClickListener(this, list, dialog, 0);
            listViewSpinner.setOnItemClickListener(listener);
        } else
            customDialog.showDialogCreateCategories(account);
    }

    /**
     * The calculator fragment gets the current amount text and a callback listener bound to this
     * activity.
     */
    private void showDialogCalculator() {
        String value = this.editAmount.getText().toString();
        DialogCalculator newFragment = DialogCalculator.newInstance(this, value,new EditRecordsCallbackListener(this));
        newFragment.show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * The calendar starts from the stored date value.
     */
    private void showDialogCalendar() {
        DialogCalendar newFragment = DialogCalendar.newInstance(this, date, new EditRecordsCallbackListener(this));
        newFragment.show(getSupportFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Shared dialog for the transfer-mode clicks on category, account and date.
     */
    private void showDialogMessage() {
        int title = R.string.message_transfer_01;
        String message = getString(R.string.message_transfer_02);
        customDialog.showDialog(title, message, R.layout.dialog_attention);
    }

    /**
     * Same fade and bottom-out transition used after a save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * The back key is routed through onBackPressed so the custom transition plays; false is
     * returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return false;
    }

    /**
     * The dialog shows the id that failed to load, and its OK button closes the activity.
     */
    @SuppressLint("SetTextI18n")
    private void showDialogError() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, true);
        TextView textViewLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textViewLine2 = customDialog.setTextDialog(R.id.textLine2);
        textViewLine1.setText(R.string.message_error_try_again);
        textViewLine2.setText("id = " + id);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setText(R.string.button_close);
        buttonOk.setOnClickListener((View v) -> dismissErrorAndFinish(dialog, v));
    }

    /**
     * Slices time by fixed positions: "09:30 pm" gives hour 9, minute 30 and marker "pm", so
     * amPmState is 1; only the exact "am" gives 0. A string shorter than 8 characters would throw
     * here.
     */
    private void showDialogTime() {
        int hour = functions.strToInt(time.substring(0, 2));
        int minute = functions.strToInt(time.substring(3, 5));
        String marker = time.substring(6, 8);
        int amPmState = !marker.equals("am") ? 1 : 0;
        TimePickerDialog newFragment = TimePickerDialog.newInstance(new EditRecordsCallbackListener(this), hour, minute,
                functions.is24HoursMode(), amPmState);
        // TimePickerDialog is shown with the platform getFragmentManager, not the support manager
        // used by the calculator and calendar.
        newFragment.show(getFragmentManager(), "dialog_fragment_time");
    }

    /**
     * Focuses the amount field and forces the soft keyboard open.
     */
    private void showKeyboard() {
        View view = editAmount.getRootView();
        editAmount.requestFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Code 1003 is camera and 1004 is gallery. A denial shows the permission explanation; a grant,
     * or an empty result array, dispatches the matching intent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode: " + requestCode);
        switch (requestCode) {
            case 1003:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED))
                    customDialog.showDialogPermission(CustomDialog.PERMISSION_CAMERA);
                else
                    capture.dispatchIntentCamera();
                break;
            case 1004:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED))
                    customDialog.showDialogPermission(CustomDialog.PERMISSION_GALLERY);
                else
                    capture.dispatchIntentGallery();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only RESULT_OK results are handled: 1001 takes the camera image, and 1002 reads the gallery
     * choice from the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult()");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: // result of capture picture from camera
                    capture.attendImageFromCamera();
                    break;
                case 1002: // result of capture picture from gallery
                    capture.attendImageFromGallery(intent);
                    break;
            }
        }
    }

    /**
     * The banner resumes, and a SetAnalytics is constructed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        bannerManager.setResume();
        new SetAnalytics(this);
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    /**
     * The raw List is passed on to selectAccount, which reads ModelAccounts entries from it.
     */
    public static void onAccountSelected(ActivityEditRecords activity, List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        activity.selectAccount(list, dialog, parent, view, position, id);
    }

    public static void setDateFromCalendar(ActivityEditRecords activity, String date) {
        activity.applyDate(date);
    }

    public static void runShowKeyboard(ActivityEditRecords activity) {
        activity.showKeyboard();
    }

    public static void setTimeFromPicker(ActivityEditRecords activity, RadialPickerLayout view, int hourOfDay, int minute, int second) {
        activity.applyTime(view, hourOfDay, minute, second);
    }

    public static void setAmountFromCalculator(ActivityEditRecords activity, String amount) {
        activity.setCalculatorAmount(amount);
    }

    /**
     * The raw List is passed on to selectCategory, which reads ModelCategories entries from it.
     */
    public static void onCategorySelected(ActivityEditRecords activity, List list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        activity.selectCategory(list, dialog, parent, view, position, id);
    }

    public static void onTransferAccountClick(ActivityEditRecords activity, View view) {
        activity.showTransferMessage(view);
    }

    public static void onTransferDateClick(ActivityEditRecords activity, View view) {
        activity.showTransferMessageDate(view);
    }

    public static void onTransferCategoryClick(ActivityEditRecords activity, View view) {
        activity.showTransferMessageCategory(view);
    }

    public static void onCloseClick(ActivityEditRecords activity, View view) {
        activity.goBack();
    }

    public static void onSaveActionClick(ActivityEditRecords activity, View view) {
        activity.saveFromActionButton();
    }

    public static void onSaveButtonClick(ActivityEditRecords activity, View view) {
        activity.saveFromButton();
    }

    public static void onGalleryClick(ActivityEditRecords activity, View view) {
        activity.takeGalleryPhoto();
    }

    public static void onCameraClick(ActivityEditRecords activity, View view) {
        activity.takeCameraPhoto();
    }

    public static void onCalculatorClick(ActivityEditRecords activity, View view) {
        activity.openCalculator();
    }

    public static void onCategoryClick(ActivityEditRecords activity, View view) {
        activity.openCategories();
    }

    public static void onAccountClick(ActivityEditRecords activity, View view) {
        activity.openAccounts();
    }

    public static void onDateClick(ActivityEditRecords activity, View view) {
        activity.openCalendar();
    }

    public static void onTimeClick(ActivityEditRecords activity, View view) {
        activity.openTime();
    }

    /**
     * Does the same as the OK button lambda in showDialogError.
     */
    public static void onErrorOkClick(ActivityEditRecords activity, Dialog dialog, View view) {
        activity.dismissErrorAndFinish(dialog, view);
    }

}
