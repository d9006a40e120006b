package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.dialogs.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.dialogs.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.NetworkState;
import mic.app.gastosdiarios.utils.RequestExchangeRate;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

/**
 * Transfer entry screen. A save writes two movements, a debit and a credit, that share one unique
 * date index.
 */
public class FragmentTransfer extends Fragment {

    private static final String TAG = "FRAGMENT_TRANSFER";

    private static final int SAVE_ANIMATION_DELAY = 180;
    private static final int SHAKE_ANIMATION_DELAY = 1500;

    static final int SOURCE_ACCOUNT = 0;
    private static final int TARGET_ACCOUNT = 1;

    /**
     * onCreateView can run again when the view is recreated. Date and time are captured only on
     * the first run, so the user's picked values survive recreation.
     */
    private boolean isFirstOpen = true;
    /**
     * Guards against a second save while one is pending. It is set in save() and cleared only by
     * resetViews() after the save animation.
     */
    private boolean isSaving = false;

    private Activity activity;
    Context context;

    private Database database;
    private CustomDialog customDialog;
    Functions functions;
    private SetAnalytics analytics;
    private Theme theme;
    private SharedPreferences preferences;

    private int amPm; // Indicates AM or PM time mode
    private int hour;
    private int minute;

    private int sourceIcon;
    private int targetIcon;

    private CardView cardView;
    private RelativeLayout layoutAmount;
    private RelativeLayout layoutSource;
    private RelativeLayout layoutTarget;

    private TextView spinnerSource;
    private TextView spinnerTarget;
    private TextView textDate;
    private TextView textTime;

    private ImageView imageSource;
    private ImageView imageTarget;

    private EditText editAmount;
    private EditText editDetail;

    private String sourceAccount;
    private String targetAccount;
    private String currentDate;

    /**
     * Static entry points, reached through TransferClickListener by index, that forward to the
     * private handlers.
     */
    public static void routeCalculatorClick(FragmentTransfer fragment, View view) {
        fragment.showDialogCalculator();
    }

    public static void routeSourceClick(FragmentTransfer fragment, View view) {
        fragment.showDialogAccounts(SOURCE_ACCOUNT);
    }

    public static void routeTargetClick(FragmentTransfer fragment, View view) {
        fragment.showDialogAccounts(TARGET_ACCOUNT);
    }

    public static void routeCalendarClick(FragmentTransfer fragment, View view) {
        fragment.showDialogCalendar();
    }

    public static void routeTimeClick(FragmentTransfer fragment, View view) {
        fragment.showDialogTime();
    }

    public static void routeSaveClick(FragmentTransfer fragment, View view) {
        fragment.saveTransfer();
    }

    /**
     * Get the selected account from the screen
     */
    private String getAccount(int accountType) {
        if (accountType == SOURCE_ACCOUNT) {
            return spinnerSource.getText().toString();
        } else {
            return spinnerTarget.getText().toString();
        }
    }

    /**
     * Keep fragment context reference
     * @param context (context) Context instance
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity. onCreateView further casts it to ActivityAddRecords.
        activity = (Activity) context;
        this.context = context;
    }

    /**
     * Initialize fragment screen components
     * @param savedInstanceState (Bundle) If the fragment is re-created from a previous state
     * @return (View) Fragment layout
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout
        View layout = inflater.inflate(R.layout.fragment_transfer, container, false);

        // Initialize classes
        database = new Database(context);
        customDialog = new CustomDialog(context);
        functions = new Functions(context);
        theme = new Theme(context, layout);
        preferences = functions.getSharedPreferences();

        // Layouts
        theme.setLayoutMain(R.id.layoutMain);
        cardView = theme.setCardView(R.id.cardView);
        layoutAmount = layout.findViewById(R.id.layoutAmount);
        layoutSource = layout.findViewById(R.id.layoutSource);
        layoutTarget = layout.findViewById(R.id.layoutTarget);

        // Screen images
        ImageView imageCalculator = theme.setImageView(R.id.imageCalculator);
        imageSource = layout.findViewById(R.id.imageSource);
        imageTarget = layout.findViewById(R.id.imageTarget);

        // Edit texts
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);

        // Spinner text views
        spinnerSource = theme.setSpinner(R.id.spinnerSource);
        spinnerTarget = theme.setSpinner(R.id.spinnerTarget);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);

        // Set current date in screen
        if (isFirstOpen) {
            // The flag is cleared first, so later view recreations keep the stored date and time.
            isFirstOpen = false;
            currentDate = functions.getDate(); // Current date
            hour = functions.getHour(); // Current H
            minute = functions.getMinute(); // Current m
            amPm = functions.getAmPm(); // Current a
        }

        // Spinner text views
        if (sourceAccount != null) setSourceAccount(sourceAccount, sourceIcon);
        else resetSourceAccount();
        if (targetAccount != null) setTargetAccount(targetAccount, targetIcon);
        else resetTargetAccount();
        textDate.setText(functions.getDateToDisplay(currentDate));
        textTime.setText(functions.getTimeToDisplay(functions.getTime(hour, minute, amPm)));

        // On click listeners
        imageCalculator.setOnClickListener(v -> showDialogCalculator());
        spinnerSource.setOnClickListener(v -> showDialogAccounts(SOURCE_ACCOUNT));
        spinnerTarget.setOnClickListener(v -> showDialogAccounts(TARGET_ACCOUNT));
        textDate.setOnClickListener(v -> showDialogCalendar());
        textTime.setOnClickListener(v -> showDialogTime());

        // Save button
        View buttonSave = theme.setButtonSave(R.id.buttonSave);
        buttonSave.setOnClickListener(v -> saveTransfer());

        // Listeners
        ActivityAddRecords activityAddRecords = (ActivityAddRecords) activity;
        // Lets the host activity trigger the same save path. This still works when the on-screen
        // button is hidden.
        activityAddRecords.setSaveTransfer(this::saveTransfer);

        // Save button is invisible
        if (preferences.getInt("button_save", 1) == 0) {
            buttonSave.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    /**
     * Set focus on amount field if is this screen
     */
    @Override
    public void onResume() {
        super.onResume();

        analytics = new SetAnalytics(context);

        // The amount field gets focus only when the stored pager index is 2.
        if (preferences.getInt("pager_index", 0) == ActivityAddRecords.FRAGMENT_TRANSFER) {
            editAmount.requestFocus();
        }
    }

    /**
     * Restore the default spinner source value
     */
    private void resetSourceAccount() {
        imageSource.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageSource, theme.getTextColor());
        // saveTransfer treats this placeholder text as "no account selected". Both places must use
        // the same string resource.
        spinnerSource.setText(R.string.spinner_source);
        spinnerSource.setTextColor(theme.getTextColor());
    }

    /**
     * Restore the default spinner target value
     */
    private void resetTargetAccount() {
        imageTarget.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageTarget, theme.getTextColor());
        spinnerTarget.setText(R.string.spinner_target);
        spinnerTarget.setTextColor(theme.getTextColor());
    }

    /**
     * Restore default values in fields
     */
    private void resetViews() {
        // Spinner text views
        resetSourceAccount();
        resetTargetAccount();
        // Edit text views
        editAmount.setText("");
        editDetail.setText("");
        // Reset var
        isSaving = false;
    }

    /**
     * Save record in database
     * @param sourceAccount (String) Source account
     * @param targetAccount (String) Target account
     * @param sourceAmount (String) Source account amount to debit
     * @param targetAmount (String) Target account amount to credit
     * @param detail (String) Transaction details
     */
    void save(String sourceAccount, String targetAccount, String sourceAmount, String targetAmount, String detail) {
        // Save transfer
        Log.i(TAG, "saving transfer...");
        // Set before the database writes, so repeated taps during the save are ignored.
        isSaving = true;
        analytics.setTracker("new_record", "transfer");

        // Get time in the app's format
        String time = functions.getTimeApp(textTime.getText().toString());

        // Get unique index
        String uniqueIdx = database.getUniqueDateIdx(currentDate, time);

        // Debit from source account
        database.writeMovement(0, sourceAccount,
                context.getString(R.string.transfer), sourceAmount,
                "-", detail,
                currentDate, time, uniqueIdx,
                "", "", true, true);

        // Credit to target account
        database.writeMovement(0, targetAccount,
                context.getString(R.string.transfer), targetAmount,
                "+", detail,
                currentDate, time, uniqueIdx,
                "", "", true, true);

        // Finish
        functions.toast(R.string.message_toast_01);
        new WidgetHandler(context, activity).update();
        // The form reset runs after the animation delay, not immediately.
        startAnimationSave(); // Saved animation
    }

    /**
     * Save transfer record for two different accounts in database
     * 1. Debit the source account
     * 2. Credit the target account
     */
    void saveTransfer() {
        // Calls made while a save is pending do nothing.
        if (!isSaving) {
            // Check for valid accounts
            String sourceNone = context.getString(R.string.spinner_source); // No selected source account text
            String targetNone = context.getString(R.string.spinner_target); // No selected target account text
            String sourceAcct = spinnerSource.getText().toString(); // Selected source account
            String targetAcct = spinnerTarget.getText().toString(); // Selected target account
            // The ISO lookup also runs on the placeholder texts. The ISO comparison below is
            // skipped when either placeholder is still shown.
            String sourceISO = database.getISOCodeFromAccount(sourceAcct); // Get account ISO code
            String targetISO = database.getISOCodeFromAccount(targetAcct); // Get account ISO code
            String amount = editAmount.getText().toString(); // Transfer amount
            String detail = editDetail.getText().toString(); // Transfer detail
            // Builds the stored detail. For example, detail "Rent", source A and target B give
            // "Rent (<transfer> <text_05> A -> <text_06> B)". An empty detail starts directly with
            // "(".
            detail += (detail.isEmpty()) ? "" : " "; // Space before reference if necessary
            String reference = detail + "("; // Concatenate detail
            reference += context.getString(R.string.transfer);
            reference += " "; // Space
            reference += context.getString(R.string.account_text_05) + " ";
            reference += sourceAcct;
            reference += " -> ";
            reference += context.getString(R.string.account_text_06) + " ";
            reference += targetAcct;
            reference += ")";
            boolean check = true;

            // Missing amount, check if has value
            if (amount.equals("") || amount.equals("0") || amount.contains("-")) {
                check = false;
                startAnimationAmount();

            // Missing source
            } else if (sourceAcct.equals(sourceNone)) {
                check = false;
                startAnimationSource();

            // Missing target
            } else if (targetAcct.equals(targetNone)) {
                check = false;
                startAnimationTarget();

            // Source account equal to target account
            } else if (sourceAcct.equals(targetAcct)){
                check = false;
                startAnimationSameAccount();
            }

            // Check if amount has a valid decimal format
            if (check) {
                if (functions.isNotValidDouble(amount)) {
                    check = false;
                    String message = context.getString(R.string.message_attention_46);
                    customDialog.showDialog(R.string.message_attention_01, message, R.layout.dialog_attention); // Attention
                }
            }

            // If source, target and amount is ok
            if (check && !sourceISO.equals(targetISO)) {
                // Different accounts, check ISO codes before saving
                showDialogCurrencyConverter(sourceAcct, targetAcct, amount, reference);
            } else {
                //Check if everything is ok
                if (check) {
                    // Similar currencies
                    amount = functions.getFormattedValue(amount); // Format to default DB decimal
                    save(sourceAcct, targetAcct, amount, amount, reference);
                }
            }
        }
    }

    /**
     * Set the selected item in the Source TextView
     * @param sourceAccount (String) Selected account
     * @param sourceIcon (int) Selected account icon resource
     */
    void setSourceAccount(String sourceAccount, int sourceIcon) {
        // The pick is stored so onCreateView can restore it after view recreation.
        this.sourceAccount = sourceAccount;
        this.sourceIcon = sourceIcon;

        imageSource.setImageResource(sourceIcon);
        spinnerSource.setText(this.sourceAccount);
        spinnerSource.setTextColor(theme.getEditTextColor());
    }

    /**
     * Set the selected item in the Target TextView
     * @param targetAccount (String) Selected account
     * @param targetIcon (int) Selected account icon resource
     */
    void setTargetAccount(String targetAccount, int targetIcon) {
        this.targetAccount = targetAccount;
        this.targetIcon = targetIcon;

        imageTarget.setImageResource(targetIcon);
        spinnerTarget.setText(this.targetAccount);
        spinnerTarget.setTextColor(theme.getEditTextColor());
    }

    /**
     * Show a dialog with account list
     * @param accountType (int) Source or target
     */
    private void showDialogAccounts(final int accountType) {
        // Dialog to show account records
        String accountName = getAccount(accountType); // Get source or target selected account
        // The currently shown account name, or the placeholder, is passed to the database query.
        ArrayList<ModelAccounts> listRowAccounts = database.getListRowAccounts(accountName);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), listRowAccounts);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the same list that backs the adapter.
            ModelAccounts account = listRowAccounts.get(position); // Get selected account
            if (accountType == SOURCE_ACCOUNT) {
                setSourceAccount(account.getAccount(), account.getResource());
            } else {
                setTargetAccount(account.getAccount(), account.getResource());
            }
            dialog.dismiss();
        });
    }

    /**
     * Show calculator dialog
     */
    private void showDialogCalculator() {
        String number = editAmount.getText().toString();
        DialogCalculator.newInstance(context, number, this::updateAmountFromCalculator)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * Show calendar picker dialog
     */
    private void showDialogCalendar() {
        DialogCalendar.newInstance(context, currentDate, this::updateDate)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Show dialog with the ISO code from source and target accounts and the exchange rate
     * @param sourceAccount (String) Account to take the amount
     * @param targetAccount (String) Account to transfer the amount
     * @param amount (String) Amount to be taken
     * @param reference (String) Transfer details
     */
    private void showDialogCurrencyConverter(String sourceAccount, String targetAccount, String amount, String reference) {
        String sourceISOCode = database.getISOCodeFromAccount(sourceAccount);
        String targetISOCode = database.getISOCodeFromAccount(targetAccount);

        // Dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_currency_converter, true);
        TextView textInfo = customDialog.setTextDialog(R.id.textInfo);
        TextView textSourceISOCode = dialog.findViewById(R.id.textSourceIsoCode);
        TextView textTargetISOCode = dialog.findViewById(R.id.textTargetIsoCode);
        ImageView imageLoading = dialog.findViewById(R.id.imageLoading);
        TextView textSourceAmount = dialog.findViewById(R.id.textSourceAmount);
        EditText editTargetAmount = customDialog.setEditDialog(R.id.editTargetAmount);

        // No Internet connection
        if (!(new NetworkState(context)).isOnline()) {
            textInfo.setText(R.string.message_attention_40);
        }

        textSourceISOCode.setText(sourceISOCode);
        textTargetISOCode.setText(targetISOCode);
        textSourceAmount.setText(amount); // Origin amount

        // Buttons
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Disable accept button if no amount
        if (editTargetAmount.getText().toString().isEmpty()) {
            buttonOk.setEnabled(false);
        }

        // Add watcher to confirm button state
        editTargetAmount.addTextChangedListener(functions.getWatcher(editTargetAmount, buttonOk));

        // Update exchange rate and the converted target amount
        imageLoading.setOnClickListener(v -> {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
            imageLoading.startAnimation(animation);
            // The rate arrives as a string. For example, amount "10" with rate "1.5" gives a
            // target of 15, rounded by roundDouble.
            new RequestExchangeRate(sourceISOCode, targetISOCode, (success, rate) -> {
                imageLoading.clearAnimation();
                double exchangeRate = functions.strToDouble(rate);
                double targetAmount = functions.strToDouble(amount) * exchangeRate;
                editTargetAmount.setText(functions.roundDouble(targetAmount));
            });
        });
        // Fetches the rate once on open. Tapping the icon fetches it again.
        imageLoading.performClick(); // Get exchange rate

        // Button Ok listener
        buttonOk.setOnClickListener(v -> {
            String targetAmount = editTargetAmount.getText().toString();
            if (functions.isNotValidDouble(targetAmount)) {
                functions.toast(R.string.message_attention_46);
                return;
            }
            dialog.dismiss();
            // Both amounts are saved in the default DB decimal format. The target amount comes
            // from the dialog field, so the user may have edited it.
            save(sourceAccount, targetAccount, functions.getFormattedValue(amount),
                    functions.getFormattedValue(targetAmount), reference);
        });

        // Button Close listener
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Show time picker dialog
     */
    private void showDialogTime() {
        TimePickerDialog.newInstance(this::updateTime, hour, minute, functions.is24HoursMode(), amPm)
                .show(activity.getFragmentManager(), "dialog_fragment_time");
    }

    /**
     * Display animation on amount layout
     */
    private void startAnimationAmount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        functions.toast(R.string.message_attention_01); // Attention
    }

    /**
     * Display animation on Source and Target TextView
     */
    private void startAnimationSameAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        functions.toast(R.string.message_attention_18); // Selected accounts are equal
    }

    /**
     * Save animation for CardView, then restore the default values
     */
    private void startAnimationSave() {
        YoYo.with(Techniques.RollOut)
                .duration(SAVE_ANIMATION_DELAY)
                .playOn(cardView);
        // The delay equals the roll-out duration (180 ms), so the roll-in and the reset start when
        // the roll-out ends.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    YoYo.with(Techniques.RollIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                    resetViews();
                },
                SAVE_ANIMATION_DELAY
        );
    }

    /**
     * Display animation on Account Source TextView
     */
    private void startAnimationSource() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        functions.toast(R.string.message_attention_16); // No source account
    }

    /**
     * Display animation on Account Target TextView
     */
    private void startAnimationTarget() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        functions.toast(R.string.message_attention_17); // No target account
    }

    /**
     * Update the edit text of amount after a calculator result
     * @param result (String) Result calculator operation
     */
    void updateAmountFromCalculator(String result) {
        // An empty calculator result leaves the current amount untouched.
        if (!result.isEmpty()) {
            editAmount.setText(result);
        }
    }

    /**
     * Update selected date from calendar
     * @param date (String) Selected date
     */
    void updateDate(String date) {
        // An empty date from the calendar keeps the previous date.
        if (!date.isEmpty()) {
            currentDate = date;
            textDate.setText(functions.getDateToDisplay(date));
        }
    }

    /**
     * Update the selected time from time picker
     * @param radialPickerLayout (RadialPickerLayout)
     * @param hour (int) Hour of the day
     * @param minute (int) Minute
     * @param seconds (int) Seconds
     */
    void updateTime(RadialPickerLayout radialPickerLayout, int hour, int minute, int seconds) {
        this.hour = hour;
        this.minute = minute;
        // amPm is recomputed from the picked hour, so it always matches the hour field.
        amPm = functions.getAmPm(hour); // Set reference
        textTime.setText(functions.getTimeToDisplay(functions.getTime(this.hour, this.minute, amPm)));
    }

}
