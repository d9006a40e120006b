/*
 * Builds income and expense reports for one day, a date range, or grouped by day, week, fortnight,
 * month or year, shown either as one list with income and expense columns or as a list of a single
 * sign. Every control change goes through updateOnBackground, which resets the views and totals,
 * runs createReport on a worker thread to fill listSimple or listDouble and the running totals,
 * then posts updateInMainThread to bind an adapter and fill the graph lists and export lists. The
 * isUpdating and isPendingUpdate flags keep runs from overlapping. The chosen type, period, dates
 * and order are kept in SharedPreferences and read back when the view is created.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.adapters.AdapterReportsDouble;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.ads.BannerManager;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * This fragment shows the reports by date selected, these are:
 * Daily, weekly, fortnightly, monthly, yearly and per period.
 */
public class FragmentReportByDate extends Fragment {

    private static final String TAG = "REPORT_BY_DATE";
    /**
     * Returned by searchDouble and searchSimple when no non-ad row has the given index.
     */
    private static final int NOT_FOUND = -1;
    /**
     * setAdReportList places one banner row on every tenth call, counting from the reset in
     * createReport.
     */
    private static final int AD_INTERVAL = 10;
    /**
     * Stored under report_date_order and turned into ASC or DESC clauses and the sort direction of
     * the list helpers.
     */
    private static final int ORDER_ASCENDING = 0;
    private static final int ORDER_DESCENDING = 1;
    /**
     * Passed to AdapterList for the detail dialog's rows.
     */
    private static final int TEXT_SMALL = 0;
    /**
     * The type values are used directly as positions in listTypeNames, because showDialogTypes
     * assigns the clicked position to type; the order of the reports_01 array must match these
     * numbers.
     */
    private static final int DOUBLE_REPORT = 0;
    private static final int EXPENSE_SIMPLE = 2;
    private static final int INCOME_SIMPLE = 1;
    /**
     * The period values are positions in listPeriodNames, because showDialogPeriods assigns the
     * clicked position to period; the reports_02 array must list periods in this order.
     */
    private static final int REPORT_BY_DAY = 0;
    private static final int REPORT_BY_PERIOD = 1;
    private static final int REPORT_DAILY = 2;
    private static final int REPORT_WEEKLY = 3;
    private static final int REPORT_BIWEEKLY = 4;
    private static final int REPORT_MONTHLY = 5;
    private static final int REPORT_ANNUALLY = 6;
    /**
     * Saved under account_selection; updateBalance converts currencies only when the selection is
     * not SELECTION_ONE_ACCOUNT.
     */
    public static final int SELECTION_ONE_ACCOUNT = 1;
    public static final int SELECTION_MULTIPLE = 2;
    public static final int SELECTION_ALL_ACCOUNTS = 3;

    /**
     * Static, so every instance shares these three lists; updateListReportSimple and
     * updateListReportDouble fill them and clearVariables empties them before each calculation.
     */
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listIncomes = new ArrayList<>();
    private static final List<Double> listExpenses = new ArrayList<>();
    /**
     * Rows of the single-sign reports and of the by-day report, with banner rows mixed in whose
     * isAd is true.
     */
    @NonNull
    private final List<ModelReportSimple> listSimple = new ArrayList<>();
    /**
     * Rows of the two-column reports, also holding banner rows that are skipped when summing,
     * searching and exporting.
     */
    private final List<ModelReportDouble> listDouble = new ArrayList<>();
    /**
     * Each entry is five strings: row number, concept or title, formatted income, formatted
     * expense and detail.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * Holds the three banners built in onCreateView; setAdReportList cycles through them with
     * numberAd.
     */
    private final List<AdView> listAds = new ArrayList<>();
    List<String> listTypeNames = new ArrayList<>();
    List<String> listPeriodNames = new ArrayList<>();
    /**
     * Month name shown in the left spinner of the daily report and used in its graph title.
     */
    String nameMonth;
    /**
     * Day of the by-day report, in the form stored in the date column and accepted by
     * functions.getDateToDisplay.
     */
    private String dateReport;
    /**
     * Start and end of the range report; the calendar dialogs change them, but the report is only
     * recalculated when OK is pressed in showDialogSelectPeriod.
     */
    private String datePeriod1;
    private String datePeriod2;
    private String sheetName;
    private String titleGraph;
    private String appIsoCode;
    /**
     * Month number from 1 to 12; showDialogMonths sets it from a zero-based position plus one.
     */
    int month;
    int year;
    private int accountSelection;
    int type;
    int period;
    private int order;
    /**
     * numberAd picks the next banner from listAds, 0 to 2; counterAd counts calls to
     * setAdReportList since the last banner.
     */
    private int numberAd;
    private int counterAd;
    /**
     * Running totals added by sum while the report is built and shown in the bottom text views.
     */
    private double totalIncome;
    private double totalExpense;
    /**
     * isUpdating is true from updateOnBackground until updateInMainThread finishes;
     * isPendingUpdate records that another request arrived meanwhile.
     */
    private boolean isUpdating;
    private boolean isPendingUpdate;
    /**
     * Set when the record menu is opened from the detail dialog so that closing the dialog
     * recalculates the report.
     */
    public boolean isEdited;

    // Declare objects
    private Activity activity;
    private Context context;
    /**
     * Report cursor shared by the builders; getString, getInteger and getAmount read its current
     * row, and onDestroy closes it.
     */
    private Cursor cursor;
    private SharedPreferences preferences;
    private Currency currency;
    public Database database;
    Functions functions;
    CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private Theme theme;
    private InterstitialManager interstitialManager;

    // Declare views
    private LinearLayout layoutEmpty;
    private LinearLayout layoutProgress;
    TextView spinnerType;
    TextView spinnerPeriod;
    TextView spinnerLeft;
    TextView spinnerRight;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private TextView textCurrencyUsed;
    private TextView textSelectedAccount;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private ImageButton buttonOrder;
    private ListView listReport;

    /**
     * These defaults only last until onCreateView replaces them with stored preferences.
     */
    public FragmentReportByDate() {

        isUpdating = false;
        totalIncome = 0;
        totalExpense = 0;
        type = DOUBLE_REPORT;
        period = REPORT_BY_DAY;
        order = ORDER_ASCENDING;
    }

    /**
     * Getter for the ArrayList of the identifiers fields of the movements list
     *
     * @return ArrayList of strings (array of characters)
     */
    public static List<String> getListLabels() {
        // Returns the shared static list itself, so callers see later clears and additions.
        return listLabels;
    }

    /**
     * Getter for the ArrayList of the income fields of the movements list
     *
     * @return ArrayList of double values
     */
    public static List<Double> getListIncomes() {
        // Returns the shared static list itself, refilled on every calculation.
        return listIncomes;
    }

    /**
     * Getter for the ArrayList of the expense fields of the movements list
     *
     * @return ArrayList of double values
     */
    public static List<Double> getListExpenses() {
        // Returns the shared static list itself, refilled on every calculation.
        return listExpenses;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast expects the host to be an Activity; openGraph uses it for the transition
        // animation.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_by_date, container, false);

        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        purchaseManager = new PurchaseManager(context);
        theme = new Theme(context, view);

        // Recover the account selection
        preferences = functions.getSharedPreferences();
        // Missing preference means a single account is assumed.
        accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);

        // Get iso code from the app
        appIsoCode = database.getISOCode();

        // Collect the necessary ads
        BannerManager bannerManager = new BannerManager(context);
        // Exactly three banners are added because setAdReportList indexes listAds with numberAd,
        // which wraps after 2.
        listAds.add(bannerManager.getItemBanner());
        listAds.add(bannerManager.getItemBanner());
        listAds.add(bannerManager.getItemBanner());

        // Recover saved settings and dates of the controls
        type = preferences.getInt("report_date_type", DOUBLE_REPORT);
        period = preferences.getInt("report_date_period", REPORT_MONTHLY);
        order = preferences.getInt("report_date_order", ORDER_ASCENDING);
        dateReport = preferences.getString("report_date_date", functions.getDate());
        // Month and year default to the parts of dateReport, so they match the stored or current
        // day.
        month = preferences.getInt("report_date_month_number", functions.getMonthInteger(dateReport));
        year = preferences.getInt("report_date_year_number", functions.getYearInteger(dateReport));
        datePeriod1 = preferences.getString("report_date_period_1", functions.getDate());
        datePeriod2 = preferences.getString("report_date_period_2", functions.getDate());
        // Runs after month is read, since the name is looked up from it.
        updateNameMonth();

        // ArrayS with options for the report
        listTypeNames = functions.getListFromResource(R.array.reports_01);
        listPeriodNames = functions.getListFromResource(R.array.reports_02);

        // Call the account selection dialog
        ActivityMain.actionButtonAccount.setOnClickListener(v -> showPopupAccounts(ActivityMain.toolbar));

        // Show the name of the selected account
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        setTextSelectedAccount(functions.getSelectedAccounts(database));

        // Main layout
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);

        // Layout that is shown if there are no movements
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        theme.setImageView(R.id.imageSadFace);
        theme.setTextView(R.id.textMessage);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);

        // Controls
        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        // The number passed with the list view id is handled inside Theme.
        listReport = theme.setListView(R.id.listReports, 5);
        textIncome = theme.setTotalText(R.id.textIncome);
        textExpense = theme.setTotalText(R.id.textExpense);
        textBalance = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        buttonOrder = theme.setImageButton(R.id.buttonOrder);

        // Set the name to the controls
        spinnerType.setText(listTypeNames.get(type));
        spinnerPeriod.setText(listPeriodNames.get(period));

        // Put actions on the controls
        layoutEmpty.setOnClickListener(v -> startAnimation());
        // Row taps open the movements behind that row, except in the by-day report.
        listReport.setOnItemClickListener((parent, convertView, position, id) ->
                showDialogDetail(position));
        spinnerType.setOnClickListener(v -> showDialogTypes());
        spinnerPeriod.setOnClickListener(v -> showDialogPeriods());
        buttonGraph.setOnClickListener(v -> openGraph(v));
        buttonExport.setOnClickListener(v -> exportReport(v));
        buttonOrder.setOnClickListener(v -> changeOrder(v));

        // Instantiate the interstitial
        interstitialManager = new InterstitialManager(context);
        interstitialManager.requestNewInterstitial();

        // Calculate the report
        updateOnBackground();

        return view;
    }

    /**
     * This method calls another that executes the method to be executed in the background.
     * The reason is to be able to animate a progress bar.
     */
    public void updateOnBackground() {
        // A request made while a report is being built is kept and run once that report is shown.
        if (isUpdating) {
            isPendingUpdate = true;
            return;
        }
        isUpdating = true;
        // prepareViews runs on the main thread before the worker starts, so the lists and totals
        // are empty when createReport begins filling them.
        prepareViews();
        // A new single-thread executor is created on each call; the isUpdating flag, set above on
        // the main thread, keeps two calculations from running at once.
        Executors.newSingleThreadExecutor().execute(this::runInBackground);
    }

    /***************************************************************************************************
     *****************************************   BACKGROUND THREADS  ***********************************
     **************************************************************************************************/

    /**
     * This method is responsible for executing the calculations in the background
     * and then it calls another one that is responsible for executing the method that will update
     * the user interface.
     */
    void runInBackground() {
        // The report is built on the worker thread; the result reaches the views only through the
        // posted main-thread call below.
        createReport();
        // Update the user interface on the main thread
        new Handler(Looper.getMainLooper()).post(this::updateInMainThread);
    }

    /**
     * This method updates the user interface after the calculation is done in the background.
     */
    void updateInMainThread() {
        // The interstitial is asked to show after every calculation, before the fragment state is
        // checked.
        interstitialManager.showInterstitial();
        // If the fragment was removed or lost its view while the worker ran, the views are left
        // alone but the flags below are still reset.
        if (isFragmentSafe()) {
            updateViews();
        }
        // isUpdating must be cleared before the pending request runs, or updateOnBackground would
        // just set the pending flag again.
        isUpdating = false;
        // Only one pending request is kept, so several changes made during a run lead to a single
        // extra run using the latest field values.
        if (isPendingUpdate) {
            isPendingUpdate = false;
            if (isFragmentSafe()) {
                updateOnBackground();
            }
        }
    }

    /***************************************************************************************************/
    /** Public methods */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the report cursor is closed here; the detail dialog closes its own cursor on Close.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Constructing SetAnalytics on each resume is the whole analytics call here.
        new SetAnalytics(context);
    }

    /***************************************************************************************************/
    /** Button action methods */
    /**
     * change the order from descending to ascending and vice versa.
     *
     * @param view View clicked
     */
    void changeOrder(View view) {
        // Flips between the two orders and stores the choice at once, since saveChanges does not
        // store order.
        order = (order == ORDER_DESCENDING) ? ORDER_ASCENDING : ORDER_DESCENDING;
        preferences.edit().putInt("report_date_order", order).apply();
        updateOnBackground();
    }

    /***************************************************************************************************/
    /** Control type report */

    /**
     * Displays the dialog to select report type
     */
    void showDialogTypes() {
        // The dialog lists the report types; the clicked position becomes type, so positions must
        // match the type constants.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
            spinnerType.setText(listTypeNames.get(position));
            type = position;
            dialog.dismiss();
            updateOnBackground();
        };
        // The current type name is passed so the list can mark the present choice.
        functions.createListToChoose(dialog, listTypeNames.get(type), listTypeNames).setOnItemClickListener(onItemClickListener);
    }

    /***************************************************************************************************/
    /** Controls the type of period */

    /**
     * Displays the dialog to select period
     */
    void showDialogPeriods() {
        // Same pattern as showDialogTypes, with the clicked position becoming period.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
            spinnerPeriod.setText(listPeriodNames.get(position));
            period = position;
            dialog.dismiss();
            updateOnBackground();
        };
        functions.createListToChoose(dialog, listPeriodNames.get(period), listPeriodNames).setOnItemClickListener(onItemClickListener);
    }

    /***************************************************************************************************/

    /**
     * Prepare the user interface before drawing the data in the list view
     */
    private void prepareViews() {

        // Clearing happens before the worker starts so stale rows and totals are never added to.
        clearVariables();

        // Hide and disable items
        listReport.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        setEnableControls(false);
        buttonGraph.setVisibility(View.INVISIBLE);
        buttonExport.setVisibility(View.INVISIBLE);
        buttonOrder.setVisibility(View.INVISIBLE);

        // Put default values to TextViews numeric
        String zero = currency.format(0);
        textIncome.setText(zero);
        textExpense.setText(zero);
        textBalance.setText(zero);

        // Sets which date controls are shown and what each opens: a range text for period, a
        // calendar for a single day, a year for monthly, weekly and fortnightly, month plus year
        // for daily, and none for yearly.
        switch (period) {

            case REPORT_BY_PERIOD:
                String date1 = functions.getDateToDisplay(datePeriod1) + " " +
                        context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(date1);
                // The range text opens a dialog with two calendars that recalculates on OK.
                spinnerRight.setOnClickListener(v -> showDialogSelectPeriod());
                break;

            case REPORT_BY_DAY:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(functions.getDateToDisplay(dateReport));
                // Option 0 edits dateReport and recalculates as soon as a date is chosen.
                spinnerRight.setOnClickListener(v -> showDialogCalendar(spinnerRight, 0));
                break;

            case REPORT_MONTHLY:
            case REPORT_WEEKLY:
            case REPORT_BIWEEKLY:
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(String.valueOf(year));
                spinnerRight.setOnClickListener(v -> showDialogYears(spinnerRight));
                break;

            case REPORT_DAILY:
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(v -> showDialogMonths(spinnerLeft));
                spinnerRight.setOnClickListener(v -> showDialogYears(spinnerRight));
                break;

            case REPORT_ANNUALLY:
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Empties both instance and static lists and the totals so each calculation starts from
     * nothing.
     */
    private void clearVariables() {
        // Clear lists
        listSimple.clear();
        listDouble.clear();
        listExport.clear();
        listCSV.clear();
        listLabels.clear();
        listIncomes.clear();
        listExpenses.clear();

        // Totals
        totalIncome = 0;
        totalExpense = 0;
    }

    /**
     * buttonOrder is only hidden during a calculation, not disabled; the null checks allow calls
     * before the spinners are found.
     */
    private void setEnableControls(boolean enable) {
        if (spinnerType != null)
            spinnerType.setEnabled(enable);
        if (spinnerPeriod != null)
            spinnerPeriod.setEnabled(enable);
        if (spinnerLeft != null)
            spinnerLeft.setEnabled(enable);
        if (spinnerRight != null)
            spinnerRight.setEnabled(enable);
        buttonExport.setEnabled(enable);
        buttonGraph.setEnabled(enable);
    }

    /**
     * Set the name of the month from its number
     */
    private void updateNameMonth() {
        // Converts the 1-based month to a list position: month 3 gives position 2, the third name;
        // a month outside 1 to 12 leaves nameMonth as it was.
        List<String> listMonths = functions.getListFromResource(R.array.months);
        try {
            int position = month - 1;
            if (position >= 0 && position <= 11) {
                nameMonth = listMonths.get(position);
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, "error: " + ex.getMessage());
            month = 1;
            nameMonth = listMonths.get(0);
        }
    }

    /**
     * Starts animation of the empty layout.
     */
    void startAnimation() {
        // Plays a one-second swing on the empty layout, both on tap and when a report comes out
        // empty.
        YoYo.with(Techniques.Swing)
                .duration(1000L)
                .playOn(layoutEmpty);
    }

    /**
     * Shows the popup to select the account
     *
     * @param buttonAccount View where the popup is anchored
     */
    void showPopupAccounts(View buttonAccount) {
        // The last two entries of the account list act as commands: with five entries, position 4
        // selects all accounts, position 3 opens the multiple selection, and positions 0 to 2 are
        // single accounts.
        List<ModelAccounts> listAccounts = functions.getListRowAccounts(database);
        PopupWindow popupWindow = customDialog.buildPopupWindow(buttonAccount);

        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), listAccounts));
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            popupWindow.dismiss();
            if (position == listAccounts.size() - 1) {
                saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                database.selectAllAccounts();
                // An empty name makes setAccount keep the database selection made by
                // selectAllAccounts and just refresh.
                setAccount("");
            } else if (position == listAccounts.size() - 2) {
                saveAccountSelection(SELECTION_MULTIPLE);
                // SELECTION_MULTIPLE is saved before the dialog opens; the dialog may lower it to
                // one account.
                dialogMultiSelection();
            } else {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
                ModelAccounts item = listAccounts.get(position);
                setAccount(item.getAccount());
            }
        });

        customDialog.displayPopup(popupWindow, buttonAccount, listView);
    }

    /**
     * Method to show a dialog to select from multiple accounts at the same time.
     */
    public void dialogMultiSelection() {

        // Each tap writes the selection to the database at once and updates the row so the adapter
        // redraws it; the dialog is not cancelable, so Back does not close it.
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), listAccounts);
        dialog.setCancelable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ModelAccounts item = listAccounts.get(position);
            String account = item.getAccount();
            if (item.isSelected()) {
                database.unSelectAccount(account);
                item.setSelected(false);
            } else {
                database.selectAccount(account);
                item.setSelected(true);
            }
            listAccounts.set(position, item);
            adapter.notifyDataSetChanged();
        });

        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            // The OK button reads the selection back from the database: none selected shows a
            // warning and keeps the dialog open, and exactly one is saved as SELECTION_ONE_ACCOUNT
            // so updateBalance does no conversion.
            List<String> list = database.getListSelectedAccounts();
            if (list.isEmpty())
                customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
            else {
                if (list.size() == 1)
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                // An empty name keeps the selection made in the dialog and recalculates.
                setAccount("");
                dialog.dismiss();
            }
        });
    }

    /**
     * Change the text of the account selected
     *
     * @param account Name of account
     */
    public void setAccount(String account) {
        // A named account becomes the only selected one, and Currency is rebuilt after the
        // selection changes; an empty name leaves the selection as it is.
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
            currency = new Currency(context);
        }
        setTextSelectedAccount(functions.getSelectedAccounts(database));
        updateOnBackground();
    }

    /**
     * Change the text of the selected account
     *
     * @param accountNames Strings with the names of the accounts
     */
    private void setTextSelectedAccount(@NonNull String accountNames) {
        // Long names are cut to the maximum length and given "...": with a maximum of 20, a
        // 25-character text becomes its first 20 characters plus "..."; text of exactly the
        // maximum length is also cut.
        if (accountNames.length() >= functions.getMaxLength()) {
            accountNames = accountNames.substring(0, functions.getMaxLength()) + "...";
            textSelectedAccount.setText(accountNames);
        } else {
            textSelectedAccount.setText(accountNames);
        }
    }

    /**
     * This code saves the selected account to a variable.
     * The variable is also saved in a file.
     *
     * @param selection Number of the account including all
     */
    public void saveAccountSelection(int selection) {
        accountSelection = selection;
        preferences.edit().putInt("account_selection", selection).apply();
    }

    /**
     * Shows the dialog with the movements of the selected row
     * @param position Position on the list view
     */
    public void showDialogDetail(int position) {

        // If the report by day is clicked then doesnt open the dialog
        if (period == REPORT_BY_DAY) {
            return;
        }

        String date = "";
        String label = "";
        String where = "";
        String sign = "";
        double sum;

        // A two-column row's total is income minus expense; a single-sign row adds a sign clause
        // so the dialog only lists that sign.
        if (type == DOUBLE_REPORT) {
            ModelReportDouble item = listDouble.get(position);
            date = item.getDate();
            label = item.getLabel();
            sum = item.getIncome() - item.getExpense();
        } else {
            ModelReportSimple item = listSimple.get(position);
            date = item.getDate();
            label = item.getLabel();
            sum = item.getAmount();
            sign = "AND sign='" + item.getSign() + "'";
        }

        // Builds the filter from the row's fields. After the monthly and fortnightly builders,
        // date holds the number passed through functions.strToInt, so a month first stored as "03"
        // is matched as month='3'; weekly rows carry the week number in their label.
        switch (period) {
            case REPORT_BY_PERIOD:
            case REPORT_DAILY:
                where = "date='" + date + "'";
                break;
            case REPORT_WEEKLY:
                where = "week='" + label + "' AND year='" + year + "'";
                break;
            case REPORT_BIWEEKLY:
                where = "fortnight='" + date + "' AND year='" + year + "'";
                break;
            case REPORT_MONTHLY:
                where = "month='" + date + "' AND year='" + year + "'";
                break;
            case REPORT_ANNUALLY:
                where = "year='" + date + "'";
                break;
        }

        // Reset for each dialog so only changes made in this dialog trigger a recalculation.
        isEdited = false;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listDetail = customDialog.setListViewDialog(R.id.listDetail, 5);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        View buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        textTotal.setText(currency.format(sum));

        // Text to show the currency used
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
        // When amounts are shown without a currency symbol, a line names the ISO code used.
        if (currency.isCurrencyHidden()) {
            textCurrencyUsed.setText(context.getString(R.string.currency_used) + " " + currency.getIsoCode());
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }

        // The dialog's filter is written to preferences under sum_where, the same key getSum
        // writes.
        preferences.edit().putString("sum_where", where).apply();
        // This local cursor is separate from the report cursor field and is closed by the Close
        // button.
        Cursor cursor = getCursor("AND " + where + " " + sign, "date_idx, sign");
        AdapterList adapter = new AdapterList(context, cursor, database, functions, currency, TEXT_SMALL, true);
        listDetail.setAdapter(adapter);

        // Short click for view options
        listDetail.setOnItemClickListener((parent, view, pos, idRow) ->
                showRecordMenu(adapter, textTotal, parent, view, pos, idRow));

        // Validates if the list is empty to remove the export button
        if (cursor.getCount() == 0) {
            buttonExport.setVisibility(View.INVISIBLE);
        }

        // Button export list
        buttonExport.setOnClickListener(v -> exportDetail(cursor));

        // Button close
        buttonClose.setOnClickListener(v -> {
            // Recalculates only if the record menu was opened, since a record may have been edited
            // or deleted.
            if (isEdited) {
                updateOnBackground();
            }
            cursor.close();
            dialog.dismiss();
        });
    }

    /**
     * Shows popupWindow menu with options: edit and delete the record selected
     *
     * @param parent   AdapterView clicked
     * @param view     View selected
     * @param position Position clicked
     * @param id       Id record selected
     */
    public void showRecordMenu(AdapterList adapter, @NonNull TextView totalDialog, AdapterView<?> parent, View view, int position, long id) {
        // Set whenever the menu opens, even if no change follows.
        isEdited = true;
        MenuRecords menuRecords = new MenuRecords(context, adapter);
        // Two-column reports pass "*" as the sign; single-sign reports pass "+" or "-" from
        // getSign.
        menuRecords.setValues(id, type == DOUBLE_REPORT ? "*" : getSign());
        menuRecords.setTotal(totalDialog);
        menuRecords.show(view);
    }

    /**
     * This method exports the records to a spreadsheet file
     *
     * @param cursor Cursor with the list of records
     */
    private void exportDetail(Cursor cursor) {
        // The export always gets the fragment's current year and month, whatever the period.
        new FileShare(context).setFileExcelFromMovementList(cursor, year, month);
    }

    /**
     * Display dialog to change the date
     *
     * @param option Option selected
     */
    void showDialogCalendar(TextView textView, int option) {

        // Option 0 edits dateReport, 1 the range start and 2 the range end; any other option
        // starts from dateReport.
        String date = dateReport;
        switch (option) {
            case 1:
                date = datePeriod1;
                break;
            case 2:
                date = datePeriod2;
                break;
        }

        DialogCalendar calendar = DialogCalendar.newInstance(context, date, dateSelected -> {
            // An empty result means no date was picked, and nothing changes.
            if (!dateSelected.isEmpty()) {
                textView.setText(functions.getDateToDisplay(dateSelected));
                switch (option) {
                    // Only the single-day date recalculates at once; range dates wait for OK in
                    // showDialogSelectPeriod.
                    case 0:
                        dateReport = dateSelected;
                        updateOnBackground();
                        break;
                    case 1:
                        datePeriod1 = dateSelected;
                        break;
                    case 2:
                        datePeriod2 = dateSelected;
                        break;
                }
            }
        });
        calendar.show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    /**
     * Shows the dialog to select the month
     *
     * @param textView Control to change selection
     */
    void showDialogMonths(@NonNull TextView textView) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listMonths = functions.getListFromResource(R.array.months);
        String currentMonth;
        // The spinner's current text marks the present month in the list.
        currentMonth = textView.getText().toString();
        AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
            String selectedMonth = listMonths.get(position);
            // Positions are zero-based and months 1-based: the first entry gives month 1.
            this.month = position + 1;
            this.nameMonth = selectedMonth;
            textView.setText(selectedMonth);
            dialog.dismiss();
            updateOnBackground();
        };
        functions.createListToChoose(dialog, currentMonth, listMonths).setOnItemClickListener(onItemClickListener);
    }

    /**
     * Shows the dialog to select the year
     *
     * @param textView Control to change selection
     */
    void showDialogYears(@NonNull TextView textView) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // Years come from the database, newest first.
        ArrayList<String> listYears = database.getYears("DESC");
        String currentYear;
        currentYear = textView.getText().toString();
        AdapterView.OnItemClickListener onItemClickListener = (adapterView, view, position, id) -> {
            String selectedYear = listYears.get(position);
            textView.setText(selectedYear);
            // The year is parsed from the chosen text before recalculating.
            this.year = functions.strToInt(selectedYear);
            dialog.dismiss();
            updateOnBackground();
        };
        functions.createListToChoose(dialog, currentYear, listYears).setOnItemClickListener(onItemClickListener);
    }

    /**
     * Show the dialog for selecting period
     */
    void showDialogSelectPeriod() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        TextView textDate1 = customDialog.setSpinnerDialog(R.id.textDate1);
        TextView textDate2 = customDialog.setSpinnerDialog(R.id.textDate2);
        View okButton = customDialog.setButtonDialog(R.id.buttonOk);
        Button cancelButton = customDialog.setButtonDialog(R.id.buttonCancel);

        textDate1.setText(functions.getDateToDisplay(datePeriod1));
        textDate2.setText(functions.getDateToDisplay(datePeriod2));

        // Each date opens a calendar with option 1 or 2, which writes the range field straight
        // away.
        textDate1.setOnClickListener(v -> showDialogCalendar(textDate1, 1));
        textDate2.setOnClickListener(v -> showDialogCalendar(textDate2, 2));
        // OK recalculates with both range dates; Cancel only closes, so dates already picked stay
        // in the fields and apply at the next calculation.
        okButton.setOnClickListener(v -> {
            updateOnBackground();
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * export the report.
     *
     * @param view View clicked
     */
    void exportReport(View view) {
        // Exports the rows collected in listCSV and listExport during the last updateViews, under
        // the sheet name set by the builder.
        new FileShare(context).setFileExcelFromReportByDate(sheetName, getSubtitle(), period, listCSV, listExport);
    }

    /**
     * show the chart containing income and expenses.
     *
     * @param view View clicked
     */
    void openGraph(View view) {
        // Title and report kind are stored in preferences before the graph screen starts.
        preferences.edit().putString("report_title_graph", titleGraph).apply();
        preferences.edit().putString("report_type_graph", "reports_by_date").apply();
        Intent intent = new Intent(context, ActivityGraph.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * This method gets the descriptive text from the title report.
     *
     * @return String with description and date
     */
    private String getSubtitle() {
        // Builds the subtitle from the spinners' current text; the by-day report falls through to
        // the displayed dateReport.
        switch (period) {
            case REPORT_BY_PERIOD:
            case REPORT_ANNUALLY:
                return spinnerRight.getText().toString();
            case REPORT_DAILY:
            case REPORT_WEEKLY:
            case REPORT_BIWEEKLY:
            case REPORT_MONTHLY:
                return spinnerLeft.getText().toString() + ", " + spinnerRight.getText().toString();
        }
        return functions.getDateToDisplay(dateReport);
    }

    /***************************************************************************************************/
    /** Methods to create the queries according to type and period of the reports */
    /**
     * Calculates report by period of time
     */
    private void createReport() {

        // Restarting the counters makes banner placement the same on every calculation.
        counterAd = 1;
        numberAd = 0;

        // Each builder sets sheetName and titleGraph and fills listSimple or listDouble plus the
        // totals; only the by-day totals are computed later, in updateBalance.
        switch (period) {
            case REPORT_MONTHLY:
                setMonthlyReport();
                break;
            case REPORT_BY_PERIOD:
                setReportByPeriod();
                break;
            case REPORT_ANNUALLY:
                setAnnuallyReport();
                break;
            case REPORT_DAILY:
                setDailyReport();
                break;
            case REPORT_WEEKLY:
                setWeeklyReport();
                break;
            case REPORT_BIWEEKLY:
                setBiweeklyReport();
                break;
            case REPORT_BY_DAY:
                setReportByDay();
                break;
        }

        // Stored after building so the next opening restores the same report; order is already
        // stored by changeOrder.
        saveChanges();
    }

    /**
     * where must start with "AND" because it follows database.getSqlAccounts(); for example "AND
     * year='" + year + "'" becomes the accounts clause, that condition and the transfer clause, in
     * that order.
     */
    private Cursor getCursor(String where, String order) {
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_date");
        where = database.getSqlAccounts() + " " + where + " " + sqlTransfer;
        // The full filter and order are also kept in preferences under cursor_where and
        // cursor_order.
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", order).apply();
        return database.getCursorWhere(
                "table_movements",
                "*",
                where, order);
    }

    /**
     * This check if the fragment is safe to use
     * @return true if the fragment is safe
     */
    private boolean isFragmentSafe() {
        // All five checks must pass before views are touched from a posted callback.
        return !isRemoving()
                && getActivity() != null
                && !isDetached()
                && isAdded()
                && getView() != null;
    }

    /**
     * Returns one row per distinct week and date pair, always in date_idx order whatever the order
     * setting; the filter is built the same way as in getCursor.
     */
    private Cursor getCursorDistinct(String where) {

        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_date");
        where = database.getSqlAccounts() + " " + where + " " + sqlTransfer;
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx, sign").apply();
        String sql = "SELECT DISTINCT week, date FROM table_movements WHERE " + where + " ORDER BY date_idx, sign";
        return database.getCursor(sql);
    }

    /**
     * This method saves the data from the variables to the preferences
     * to recover them in the next opening of the application.
     */
    private void saveChanges() {
        // One editor with a single apply writes every setting together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("report_date_type", type);
        editor.putInt("report_date_period", period);
        editor.putString("report_date_date", dateReport);
        editor.putInt("report_date_month_number", month);
        editor.putInt("report_date_year_number", year);
        editor.putString("report_date_period_1", datePeriod1);
        editor.putString("report_date_period_2", datePeriod2);
        editor.apply();
    }

    private String getSign() {
        // Only INCOME_SIMPLE gives "+"; any other type, DOUBLE_REPORT included, gives "-".
        return (type == INCOME_SIMPLE) ? "+" : "-";
    }

    /**
     * Updates the total amounts of income, expense and balance
     */
    private void updateBalance() {

        // Used for the by-day report, whose totals are not added while building. With several or
        // all accounts selected, a row in another currency is multiplied by its account's rate:
        // amount 10 at rate 2 adds 20; rows in the app's currency, or any row when one account is
        // selected, are added as they are.
        for (int i = 0; i < listSimple.size(); i++) {
            ModelReportSimple item = listSimple.get(i);
            if (!item.isAd()) {
                String sign = item.getSign();
                String account = item.getAccount();
                double amount = item.getAmount();
                if (accountSelection != SELECTION_ONE_ACCOUNT) {
                    double rate = database.getRateFromAccount(account);
                    if (!appIsoCode.equals(item.getIsoCode())) {
                        if (sign.equals("+")) {
                            totalIncome += (amount * rate);
                        } else {
                            totalExpense += (amount * rate);
                        }
                    } else {
                        sum(sign, amount);
                    }
                } else {
                    sum(sign, amount);
                }
            }
        }
    }

    /**
     * Change the icon of the order button
     */
    private void updateButtonOrder() {
        // The icon follows the current order, and the theme colour is applied again after the
        // image changes.
        int image = (order == ORDER_DESCENDING) ? R.drawable.order_descending : R.drawable.order_ascending;
        buttonOrder.setImageResource(image);
        theme.changeDrawableColor(buttonOrder, theme.getImageButtonColor());
    }

    /**
     * Show or hide components according to the number of movements
     *
     * @param isEmpty If is true then the List is empty otherwise is not empty
     */
    private void updateControls(boolean isEmpty) {
        // The progress layout is hidden in both cases; the totals are formatted only when there
        // are rows.
        layoutProgress.setVisibility(View.GONE);
        if (!isEmpty) {
            buttonGraph.setVisibility(View.VISIBLE);
            buttonExport.setVisibility(View.VISIBLE);
            buttonOrder.setVisibility(View.VISIBLE);
            listReport.setVisibility(View.VISIBLE);
            textIncome.setVisibility(View.VISIBLE);
            textExpense.setVisibility(View.VISIBLE);
            textBalance.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            textIncome.setText(currency.format(totalIncome));
            textExpense.setText(currency.format(totalExpense));
            textBalance.setText(currency.format(totalIncome - totalExpense));
            // Text to show the currency used
            if (currency.isCurrencyHidden()) {
                textCurrencyUsed.setText(context.getString(R.string.currency_used) + " " + currency.getIsoCode());
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        } else {
            buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
            layoutEmpty.setVisibility(View.VISIBLE);
            listReport.setVisibility(View.GONE);
            textIncome.setVisibility(View.INVISIBLE);
            textExpense.setVisibility(View.INVISIBLE);
            textBalance.setVisibility(View.INVISIBLE);
            textCurrencyUsed.setVisibility(View.GONE);
            // Draws attention to the empty message when a report has no rows.
            startAnimation();
        }
    }

    /**
     * Refresh the layout and update the information
     */
    private void updateViews() {
        // Re-enables the controls disabled in prepareViews.
        setEnableControls(true);

        // Update button order
        updateButtonOrder();

        // The by-day report always uses the single-sign adapter, whatever the type, and its totals
        // are computed here; graph and order buttons are hidden for it.
        if (period == REPORT_BY_DAY) {
            updateBalance();
            updateListReportSimple();
            // Hide buttons report in list report by day
            buttonGraph.setVisibility(View.INVISIBLE);
            buttonOrder.setVisibility(View.INVISIBLE);
        } else {
            if (type == DOUBLE_REPORT) {
                updateListReportDouble();
            } else {
                updateListReportSimple();
            }
        }
    }

    /**
     * Report per  month, day, biweekly and weekly and per period
     */
    private void updateListReportSimple() {

        int gravity;

        // By-day rows are aligned to the start, other reports to the end.
        if (period == REPORT_BY_DAY) {
            gravity = Gravity.START;
        } else {
            gravity = Gravity.END;
        }

        listReport.setAdapter(new AdapterReportsSimple(context, currency, listSimple, gravity));

        // Ad rows are skipped; each remaining row adds one entry to the graph and export lists,
        // numbered by its list position plus one, ad positions included.
        if (!listSimple.isEmpty()) {
            double income;
            double expense;
            for (int i = 0; i < listSimple.size(); i++) {
                ModelReportSimple item = listSimple.get(i);
                if (!item.isAd()) {
                    // A row's amount goes to the income or expense column of the exports by its
                    // sign.
                    if (item.getSign().equals("+")) {
                        income = item.getAmount();
                        expense = 0;
                    } else {
                        expense = item.getAmount();
                        income = 0;
                    }
                    listLabels.add(item.getLabel());
                    listIncomes.add(item.getAmount());
                    listExpenses.add(item.getAmount());
                    listCSV.add(convertToArray(i + 1 + "", item.getConcept(), currency.format(income), currency.format(expense), item.getDetail()));
                    listExport.add(new ModelExport(i + 1, item.getConcept(), income, expense, item.getDetail()));
                }
            }
            // Validates if the list is empty to show or hide the layout empty
            updateControls(false);
        } else {
            updateControls(true);
        }
    }

    /**
     * Double report list
     */
    private void updateListReportDouble() {
        // Each non-ad row adds its own income and expense to the graph lists and its formatted
        // values to the exports.
        listReport.setAdapter(new AdapterReportsDouble(context, currency, listDouble));
        if (!listDouble.isEmpty()) {
            for (int i = 0; i < listDouble.size(); i++) {
                ModelReportDouble item = listDouble.get(i);
                if (!item.isAd()) {
                    listLabels.add(item.getLabel());
                    listIncomes.add(item.getIncome());
                    listExpenses.add(item.getExpense());
                    String income = currency.format(item.getIncome());
                    String expense = currency.format(item.getExpense());
                    listCSV.add(convertToArray(i + 1 + "", item.getTitle(), income, expense, ""));
                    listExport.add(new ModelExport(i + 1, item.getTitle(), item.getIncome(), item.getExpense(), ""));
                }
            }
            updateControls(false);
        } else {
            updateControls(true);
        }
    }

    /**
     * Simple and double report by day of the selected month
     */
    private void setDailyReport() {
        // Both variants read one month of one year; the two-column order also sorts by sign within
        // a date.
        sheetName = context.getString(R.string.report_title_daily);
        titleGraph = sheetName + " - " + nameMonth + " " + year;
        String order = "date_idx" + ((this.order == ORDER_DESCENDING) ? " DESC" : " ASC") + ", sign";
        if (type == DOUBLE_REPORT) {
            cursor = getCursor("AND year='" + year + "' AND month='" + month + "'", order);
            setDailyReportDouble();
        } else {
            String where = "AND year='" + year + "' AND month='" + month + "' AND sign='" + getSign() + "'";
            order = "date_idx" + ((this.order == ORDER_DESCENDING) ? " DESC" : " ASC");
            cursor = getCursor(where, order);
            setDailyReportSimple();
        }
    }

    /**
     * Double report daily and by period
     */
    private void setDailyReportDouble() {

        // Create list with dates from database
        if (cursor.moveToFirst()) {

            // The cursor decides which days appear and in what order; each new complete date adds
            // one row and moves the banner counter.
            do {

                String date = getString("date");
                String dateID = functions.getCompleteDate(date);
                String label = functions.getDayString(date);
                int exist = searchDouble(dateID);

                if (exist == NOT_FOUND) {
                    listDouble.add(new ModelReportDouble(dateID, label, date, 0, 0));
                    setAdReportList(date);
                }

            } while (cursor.moveToNext());

        }

        // Sum by date
        if (!listDouble.isEmpty()) {
            // Amounts come from a separate getSum per date, not from the cursor rows, and each is
            // added to the totals.
            double income;
            double expense;
            for (int i = 0; i < listDouble.size(); i++) {
                ModelReportDouble item = listDouble.get(i);
                if (!item.isAd()) {
                    income = getSum("+", "date='" + item.getDate() + "'");
                    expense = getSum("-", "date='" + item.getDate() + "'");
                    item.setIncome(income);
                    item.setExpense(expense);
                    listDouble.set(i, item);
                    sum("+", income);
                    sum("-", expense);
                }
            }
        }

    }

    /**
     * Simple report daily and by period
     */
    private void setDailyReportSimple() {
        // create list with date
        if (cursor.moveToFirst()) {
            // Rows are grouped by displayed date; the sign of the first row of a date is stored
            // for the whole group.
            do {
                String date = getString("date");
                String dateId = functions.getDateToDisplay(date);
                String sign = getString("sign");
                int exist = searchSimple(dateId);

                if (exist == NOT_FOUND) {
                    dateId = functions.getDateToDisplay(date);
                    String label = functions.getDayString(date);
                    listSimple.add(new ModelReportSimple(dateId, label, date, sign, 0));
                    setAdReportList(date);
                }
            } while (cursor.moveToNext());
        }

        // Sum by date
        if (!listSimple.isEmpty()) {
            // Each date's total is summed again with that date and sign, then added to the
            // matching running total.
            double amount;
            for (int i = 0; i < listSimple.size(); i++) {
                ModelReportSimple item = listSimple.get(i);
                if (!item.isAd()) {
                    amount = getSum(item.getSign(), "date='" + item.getDate() + "'");
                    item.setAmount(amount);
                    listSimple.set(i, item);
                    sum(item.getSign(), amount);
                }
            }
        }
    }

    /**
     * Simple and double report by year
     */
    private void setAnnuallyReport() {
        // The yearly report uses the same text as sheet name and graph title.
        sheetName = titleGraph = context.getString(R.string.report_title_yearly);
        if (type == DOUBLE_REPORT) {
            setAnnuallyReportDouble();
        } else {
            setAnnuallyReportSimple();
        }
    }

    /**
     * Double report by year
     */
    private void setAnnuallyReportDouble() {
        // Years run oldest first with no ads or order applied; years with neither income nor
        // expense get no row, which leaves the totals unchanged.
        List<String> listYears = database.getYears("ASC");
        for (int i = 0; i < listYears.size(); i++) {
            String year = listYears.get(i);
            String where = "year='" + year + "'";
            double income = getSum("+", where);
            double expense = getSum("-", where);
            sum("+", income);
            sum("-", expense);
            if (income > 0 || expense > 0) {
                listDouble.add(new ModelReportDouble(listYears.get(i), listYears.get(i), year, income, expense));
            }
        }
    }

    /**
     * Simple report by year
     */
    private void setAnnuallyReportSimple() {
        // Years whose sum for the chosen sign is not above zero get no row.
        List<String> listYears = database.getYears("ASC");
        double amount;
        for (int i = 0; i < listYears.size(); i++) {
            String year = listYears.get(i);
            amount = getSum(getSign(), "year='" + year + "'");
            sum(getSign(), amount);
            if (amount > 0) {
                listSimple.add(new ModelReportSimple(listYears.get(i), listYears.get(i), year, getSign(), amount));
            }
        }
    }

    /**
     * This method cuts the name of the month to three letters unless the language is chinese or hindi
     * @param date Name of the month
     * @return String with the name of the month, cut or not
     */
    private String cutMonth(String date) {
        // Names are cut to three characters, "September" to "Sep", unless the language resource is
        // chinese or hindi or the name is shorter than three.
        String language = context.getString(R.string.language);
        if (language.equals("chinese") || language.equals("hindi") || date.length() < 3) {
            return date;
        }
        return date.substring(0, 3);
    }

    /**
     * Simple and double report fortnightly
     */
    private void setBiweeklyReport() {
        sheetName = context.getString(R.string.report_title_biweekly);
        titleGraph = sheetName + " - " + year;
        if (type == DOUBLE_REPORT) {
            setBiweeklyReportDouble();
        } else {
            setBiweeklyReportSimple();
        }
    }

    /**
     * Double report fortnightly
     */
    private void setBiweeklyReportDouble() {
        // Each month with data yields two rows; fortnight numbers are month times two minus one
        // and month times two, so month 3 gives fortnights 5 and 6.
        List<Integer> listMonth = database.getMonths(year);
        double income;
        double income2;
        double expense;
        double expense2;
        String biweekIndex1;
        String biweekIndex2;

        for (int i = 0; i < listMonth.size(); i++) {

            int month = listMonth.get(i);
            int fortnight2 = month * 2;
            int fortnight1 = fortnight2 - 1;
            String nameMonth = getMonthName(month);
            // Dates are built as day/month/year with a two-digit month; the day-16 date gives the
            // month's last day for the second label.
            String date1 = "01/" + functions.doubleDigit(month) + "/" + year;
            String date2 = "16/" + functions.doubleDigit(month) + "/" + year;
            String lastDay = functions.getLastDayOfMonth(date2);
            String label1 = nameMonth + " (1-15)";
            String label2 = nameMonth + " (16-" + lastDay + ")";
            String labelGraph1 = cutMonth(nameMonth) + " (1-15)";
            String labelGraph2 = cutMonth(nameMonth) + " (16-" + lastDay + ")";
            String where1 = "year='" + year + "' AND fortnight='" + fortnight1 + "'";
            String where2 = "year='" + year + "' AND fortnight='" + fortnight2 + "'";

            income = getSum("+", where1);
            income2 = getSum("+", where2);
            expense = getSum("-", where1);
            expense2 = getSum("-", where2);

            // The padded fortnight number is the row's date key, so text sorting in
            // addBannerReportDouble keeps fortnights in numeric order.
            biweekIndex1 = functions.doubleDigit(functions.getBiweekInteger(date1));
            biweekIndex2 = functions.doubleDigit(functions.getBiweekInteger(date2));

            listDouble.add(new ModelReportDouble(label1, labelGraph1, biweekIndex1, income, expense));
            listDouble.add(new ModelReportDouble(label2, labelGraph2, biweekIndex2, income2, expense2));

            // Sum to totals in bottom
            sum("+", income);
            sum("+", income2);
            sum("-", expense);
            sum("-", expense2);
        }
        // Walks backwards so removing a row never shifts rows not yet checked; rows with zero
        // income and zero expense are dropped.
        for (int i = listDouble.size(); i > 0; i--) {
            int pos = i - 1;
            ModelReportDouble modelReportDouble = listDouble.get(pos);
            if (modelReportDouble.getIncome() == 0 && modelReportDouble.getExpense() == 0) {
                listDouble.remove(pos);
            }
        }
        // Adds banners if needed, sorts by the date key, then strips leading zeros from it.
        addBannerReportDouble();
    }

    /**
     * Simple report fortnightly
     */
    private void setBiweeklyReportSimple() {
        // Same layout as the two-column version, with one sign and one amount per fortnight.
        List<Integer> listMonth = database.getMonths(year);
        double amount;
        double amount2;
        String biweekIndex1;
        String biweekIndex2;
        String sign = getSign();

        for (int i = 0; i < listMonth.size(); i++) {
            int month = listMonth.get(i);
            int fortnight2 = month * 2;
            int fortnight1 = fortnight2 - 1;
            String nameMonth = getMonthName(month);
            String date1 = "01/" + functions.doubleDigit(month) + "/" + year;
            String date2 = "16/" + functions.doubleDigit(month) + "/" + year;
            String lastDay = functions.getLastDayOfMonth(date2);
            String label1 = nameMonth + " (1-15)";
            String label2 = nameMonth + " (16-" + lastDay + ")";
            String labelGraph1 = cutMonth(nameMonth) + " (1-15)";
            String labelGraph2 = cutMonth(nameMonth) + " (16-" + lastDay + ")";
            String where1 = "year='" + year + "' AND fortnight='" + fortnight1 + "'";
            String where2 = "year='" + year + "' AND fortnight='" + fortnight2 + "'";
            amount = getSum(sign, where1);
            amount2 = getSum(sign, where2);
            biweekIndex1 = functions.doubleDigit(functions.getBiweekInteger(date1));
            biweekIndex2 = functions.doubleDigit(functions.getBiweekInteger(date2));
            listSimple.add(new ModelReportSimple(label1, labelGraph1, biweekIndex1, sign, amount));
            listSimple.add(new ModelReportSimple(label2, labelGraph2, biweekIndex2, sign, amount2));
            // Sum by groups
            sum(sign, amount);
            sum(sign, amount2);
        }
        // Fortnights with a zero amount are removed, walking backwards so indexes stay valid.
        for (int i = listSimple.size(); i > 0; i--) {
            int pos = i - 1;
            ModelReportSimple modelReportSimple = listSimple.get(pos);
            if (modelReportSimple.getAmount() == 0) {
                listSimple.remove(pos);
            }
        }
        addBannerReportSimple();
    }

    /**
     * Simple and double report monthly
     */
    private void setMonthlyReport() {
        // Title and sheet name for the monthly report; the graph title adds the year.
        sheetName = context.getString(R.string.report_title_monthly);
        titleGraph = sheetName + " - " + year;
        if (type == DOUBLE_REPORT) {
            setMonthlyReportDouble();
        } else {
            setMonthlyReportSimple();
        }
    }

    /**
     * Doubled report monthly
     */
    private void setMonthlyReportDouble() {
        String where = "AND year='" + year + "'";
        String order = "month, sign";
        cursor = getCursor(where, order);
        // Rows come from the months the database reports for the year, not from the cursor rows.
        List<Integer> listMonth = database.getMonths(year);
        for (int i = 0; i < listMonth.size(); i++) {
            int month = listMonth.get(i);
            String nameMonth = getMonthName(month);
            where = "year='" + year + "' AND month='" + month + "'";
            double income = getSum("+", where);
            double expense = getSum("-", where);
            // The two-digit month is the date key, so "03" sorts before "10"; unpadded, "10" would
            // sort before "3".
            listDouble.add(new ModelReportDouble(nameMonth, nameMonth, functions.doubleDigit(month), income, expense));
            sum("+", income);
            sum("-", expense);
        }
        // Months with neither income nor expense are dropped, walking backwards so indexes stay
        // valid.
        for (int i = listDouble.size(); i > 0; i--) {
            int pos = i - 1;
            ModelReportDouble modelReportDouble = listDouble.get(pos);
            if (modelReportDouble.getIncome() == 0 && modelReportDouble.getExpense() == 0) {
                listDouble.remove(pos);
            }
        }
        addBannerReportDouble();
    }

    /**
     * Simple report monthly
     */
    private void setMonthlyReportSimple() {
        // One amount per month for the chosen sign, zero months removed afterwards.
        String sign = getSign();
        double amount;
        String where = "AND year='" + year + "' AND sign='" + sign + "'";
        String order = "month";
        cursor = getCursor(where, order);
        List<Integer> listMonth = database.getMonths(year);
        for (int i = 0; i < listMonth.size(); i++) {
            int month = listMonth.get(i);
            String nameMonth = getMonthName(month);
            where = "year='" + year + "' AND month='" + month + "'";
            amount = getSum(sign, where);
            listSimple.add(new ModelReportSimple(nameMonth, nameMonth, functions.doubleDigit(month), sign, amount));
            sum(sign, amount);
        }
        for (int i = listSimple.size(); i > 0; i--) {
            int pos = i - 1;
            ModelReportSimple modelReportSimple = listSimple.get(pos);
            if (modelReportSimple.getAmount() == 0) {
                listSimple.remove(pos);
            }
        }
        addBannerReportSimple();
    }

    /**
     * Simple and double report weekly
     */
    private void setWeeklyReport() {
        // Title and sheet name for the weekly report; the graph title adds the year.
        sheetName = context.getString(R.string.report_title_weekly);
        titleGraph = sheetName + " - " + year;
        if (type == DOUBLE_REPORT) {
            setWeeklyReportDouble();
        } else {
            setWeeklyReportSimple();
        }
    }

    /**
     * Double report weekly
     */
    private void setWeeklyReportDouble() {
        String where = "AND year='" + year + "'";
        cursor = getCursorDistinct(where);
        double income;
        double expense;
        String label;
        String index;
        // Several dates of the same week share one period text from functions.getWeekPeriod, so
        // only the first creates a row; the sums then cover the whole week number within the year.
        if (cursor.moveToFirst()) {
            do {
                int week = getInteger("week");
                String date = getString("date");
                String label1 = functions.getWeekPeriod(date);
                int exist = searchDouble(label1);
                if (exist == NOT_FOUND) {
                    label = functions.doubleDigit(week);
                    where = "week='" + week + "' AND year='" + year + "'";
                    income = getSum("+", where);
                    expense = getSum("-", where);
                    index = String.valueOf(week);
                    // The row stores the period text as index, the plain week number as label and
                    // the padded week number as date.
                    listDouble.add(new ModelReportDouble(label1, index, label, income, expense));
                    sum("+", income);
                    sum("-", expense);
                    setAdReportList(label);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Simple report weekly
     */
    private void setWeeklyReportSimple() {
        String sign = getSign();
        double amount;
        String label;
        String index;
        String where = "AND year='" + year + "' AND sign='" + sign + "'";
        String order = "date_idx";
        cursor = getCursor(where, order);
        // Same grouping as the two-column weekly report; the sign is read from the row, which the
        // sign filter makes equal to getSign.
        if (cursor.moveToFirst()) {
            do {
                int week = getInteger("week");
                String date = getString("date");
                String label1 = functions.getWeekPeriod(date);
                int exist = searchSimple(label1);
                if (exist == NOT_FOUND) {
                    label = functions.doubleDigit(week);
                    sign = getString("sign");
                    where = "week='" + week + "' AND year='" + year + "'";
                    amount = getSum(sign, where);
                    index = String.valueOf(week);
                    listSimple.add(new ModelReportSimple(label1, index, label, sign, amount));
                    sum(sign, amount);
                    setAdReportList(label);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Simple and Double report to show movements in a day
     */
    private void setReportByDay() {
        // Rows are single movements of dateReport; the type picks a sign filter or none.
        sheetName = context.getString(R.string.report_title_per_day);
        titleGraph = sheetName + " - " + functions.getDateToDisplay(dateReport);
        String where;
        switch (type) {
            case EXPENSE_SIMPLE:
                where = "AND date='" + dateReport + "' AND sign='-'";
                cursor = getCursor(where, "date_idx");
                break;
            case INCOME_SIMPLE:
                where = "AND date='" + dateReport + "' AND sign='+'";
                cursor = getCursor(where, "date_idx");
                break;
            case DOUBLE_REPORT:
                where = "AND date='" + dateReport + "'";
                cursor = getCursor(where, "date_idx");
                break;
        }
        // Each movement keeps its detail, account and the account's ISO code so updateBalance can
        // convert it; a NullPointerException while reading is logged and rows read so far are
        // kept.
        try {
            if (cursor.moveToFirst()) {
                do {
                    double amount = getAmount();
                    String concept = getString("category");
                    String sign = getString("sign");
                    String detail = getString("detail");
                    String account = getString("account");
                    String isoCode = database.getISOCodeFromAccount(account);
                    Log.i(TAG, concept + ", " + amount + " " + sign);
                    listSimple.add(new ModelReportSimple(concept, "", dateReport, sign, amount, detail, account, isoCode));
                    setAdReportList(dateReport);
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, "error: " + ex.getMessage());
        }
    }

    /**
     * Simple and double report by period
     */
    private void setReportByPeriod() {

        // The range is turned into date_idx bounds from the start of the first day to the last
        // second of the second day, so BETWEEN includes the whole end day.
        String date1 = functions.getDateIdx(datePeriod1, "00:00:00");
        String date2 = functions.getDateIdx(datePeriod2, "23:59:59");
        sheetName = context.getString(R.string.report_title_by_period);
        titleGraph = sheetName + " - " + functions.getDateToDisplay(datePeriod1) + " " + context.getString(R.string.to) + " " + functions.getDateToDisplay(datePeriod2);
        String order = "date_idx" + ((this.order == ORDER_DESCENDING) ? " DESC" : " ASC");
        String where;

        // The range reuses the daily builders, so rows are grouped by day.
        switch (type) {
            case EXPENSE_SIMPLE:
                where = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "' AND sign='-'";
                cursor = getCursor(where, order);
                setDailyReportSimple();
                break;
            case INCOME_SIMPLE:
                where = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "' AND sign='+'";
                cursor = getCursor(where, order);
                setDailyReportSimple();
                break;
            case DOUBLE_REPORT:
                where = "AND date_idx BETWEEN '" + date1 + "' AND '" + date2 + "'";
                cursor = getCursor(where, order);
                setDailyReportDouble();
                break;
        }
    }

    /***************************************************************************************************/
    /** Methods to convert the values of the reports and then assign them to the ArrayS*/
    /**
     * Sum amounts according to sign
     *
     * @param sign   Symbol of the movement (+ -)
     * @param amount Amount
     */
    private void sum(String sign, double amount) {
        // Any sign other than "+" counts as expense.
        if (sign.equals("+")) {
            totalIncome += amount;
        } else {
            totalExpense += amount;
        }
    }

    /**
     * Reads the amount of the current row of the cursor
     *
     * @return Double value
     */
    private double getAmount() {
        // These readers all use the cursor field, so they read whichever report cursor the current
        // builder opened.
        return database.getDouble(cursor, "amount");
    }

    /**
     * Reads an integer field of the current row of the cursor
     *
     * @param field Name of the field
     * @return Integer value
     */
    private int getInteger(String field) {
        return database.getInteger(cursor, field);
    }

    /**
     * Reads a text field of the current row of the cursor
     *
     * @param field Name of the field
     * @return String value
     */
    private String getString(String field) {
        return database.getString(cursor, field);
    }

    /**
     * Return the sum  of the field amount for the where condition defined according to the user's choice.
     *
     * @param sign  Sign of the movement (+ income - expense)
     * @param where Sql sentence for filter
     * @return Double value of the sum
     */
    private double getSum(String sign, String where) {
        // Unlike getCursor, the filter here has no leading AND and gets only the transfer clause
        // appended; it is also stored under sum_where.
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_date");
        where += " " + sqlTransfer;
        preferences.edit().putString("sum_where", where).apply();
        return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (1134)");
    }

    /**
     * Returns the name of the month corresponding to the number
     *
     * @param number Number of the month 01 -> 12
     * @return String with the name of the month
     */
    private String getMonthName(int number) {
        // Expects 1 to 12; 0 or 13 would be outside the array and throw.
        String[] months = context.getResources().getStringArray(R.array.months);
        return months[number - 1];
    }

    /**
     * convert values to array
     *
     * @param col1 String value
     * @param col2 String value
     * @param col3 String value
     * @param col4 String value
     * @param col5 String value
     * @return Array with the string values
     */
    private String[] convertToArray(String col1, String col2, String col3, String col4, String col5) {
        // Packs the five columns in order into a String array for listCSV.
        List<String> list = new ArrayList<>();
        list.add(col1);
        list.add(col2);
        list.add(col3);
        list.add(col4);
        list.add(col5);
        return list.toArray(new String[0]);
    }

    /**
     * Method to search element on the list
     *
     * @param index Value of the identifiers date depending on the report selected
     * @return Index of the position found otherwise NOT FOUND
     */
    private int searchDouble(String index) {
        // Linear scan over non-ad rows comparing getIndex; called once per cursor row, so time
        // grows with rows times distinct groups.
        for (int i = 0; i < listDouble.size(); i++) {
            ModelReportDouble item = listDouble.get(i);
            if (!item.isAd()) {
                if (item.getIndex().equals(index)) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    /**
     * Method to search element
     *
     * @param index Value of the identifiers date depending on the report selected
     * @return position
     */
    private int searchSimple(String index) {
        // Same search as searchDouble, over listSimple.
        for (int i = 0; i < listSimple.size(); i++) {
            ModelReportSimple item = listSimple.get(i);
            if (!item.isAd()) {
                if (item.getIndex().equals(index)) {
                    return i;
                }
            }
        }
        return NOT_FOUND;
    }

    /**
     * When unlicensed, sorts, then calls setAdReportList once per original row; size is read first
     * so appended banners are not walked. Each banner copies the tenth row's date, and the stable
     * second sort places it right after the rows sharing that date.
     */
    private void addBannerReportSimple() {
        if (!purchaseManager.isLicensed()) {
            orderListSimpleByDate();
            int size = listSimple.size();
            for (int i = 0; i < size; i++) {
                String date = listSimple.get(i).getDate();
                setAdReportList(date);
            }
        }
        // The second sort and zero stripping run even when licensed, so dates are always ordered
        // and unpadded.
        orderListSimpleByDate();
        deleteZeroFromDateSimple();
    }

    /**
     * Same banner placement as addBannerReportSimple, for listDouble.
     */
    private void addBannerReportDouble() {
        if (!purchaseManager.isLicensed()) {
            orderListDoubleByDate();
            int size = listDouble.size();
            for (int i = 0; i < size; i++) {
                String date = listDouble.get(i).getDate();
                setAdReportList(date);
            }
        }
        orderListDoubleByDate();
        deleteZeroFromDateDouble();
    }

    /**
     * Sorts by the date text; Collections.sort keeps equal dates in insertion order, so banners
     * stay behind their rows in both directions.
     */
    private void orderListSimpleByDate() {
        if (order == ORDER_ASCENDING) {
            Collections.sort(listSimple, (t1, t2) -> t1.getDate().compareTo(t2.getDate()));
        } else {
            Collections.sort(listSimple, (t1, t2) -> t2.getDate().compareTo(t1.getDate()));
        }
    }

    private void orderListDoubleByDate() {
        if (order == ORDER_ASCENDING) {
            Collections.sort(listDouble, (t1, t2) -> t1.getDate().compareTo(t2.getDate()));
        } else {
            Collections.sort(listDouble, (t1, t2) -> t2.getDate().compareTo(t1.getDate()));
        }
    }

    /**
     * Rewrites each date key through functions.strToInt and back to text; it runs after sorting,
     * which needs the padded keys.
     */
    private void deleteZeroFromDateSimple() {
        for (ModelReportSimple item : listSimple) {
            String day = String.valueOf(functions.strToInt(item.getDate()));
            item.setDate(day);
        }
    }

    private void deleteZeroFromDateDouble() {
        for (ModelReportDouble item : listDouble) {
            String day = String.valueOf(functions.strToInt(item.getDate()));
            item.setDate(day);
        }
    }

    /**
     * Only while unlicensed: the first nine calls raise counterAd from 1 to 10, the tenth appends
     * a banner and resets it to 1. Banners cycle through listAds positions 0, 1, 2 and back to 0.
     */
    private void setAdReportList(String date) {
        if (!purchaseManager.isLicensed()) {
            if (counterAd == AD_INTERVAL) {
                AdView item = listAds.get(numberAd);
                if (type == DOUBLE_REPORT) {
                    listDouble.add(new ModelReportDouble(item, date));
                } else {
                    listSimple.add(new ModelReportSimple(item, date));
                }
                if (numberAd >= 2) {
                    numberAd = 0;
                } else {
                    numberAd++;
                }
                counterAd = 1;
            } else {
                counterAd++;
            }
        }
    }

}
