/*
 * Builds a report that groups the movements of one sign (income or expense) by category, for a
 * chosen day, week, fortnight, month, year or date range and for the accounts selected in the
 * database, and shows it as a sorted list with a total. The filter state is read from
 * SharedPreferences in onCreateView and written back by saveChanges after each report is built.
 * Every filter change goes through updateOnBackground. That method prepares the views on the main
 * thread, runs createReport on a worker thread to build SQL WHERE strings, query table_movements
 * and merge rows per category, then posts back to the main thread to show an interstitial and
 * refresh the list. Listener objects reach the private *Impl handlers through the public static
 * forwarding methods at the end, each of which takes the fragment as an argument.
 * updateListToExport fills static lists that the graph and export features use.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityItemClickListener;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.MultiArgClickListener;
import mic.app.gastosdiarios.activities.MultiItemClickDispatcher;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios.adapters.UiHelper;
import mic.app.gastosdiarios.ads.InterstitialManager;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.MenuRecords;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Holds all report state in instance fields that the main thread and the report worker share. The
 * isUpdating flag keeps at most one createReport running at a time, and isPendingUpdate remembers
 * a request made while one was running.
 */
@SuppressWarnings("ALL")
public class FragmentReportByCategory extends Fragment {

    /**
     * Both references are set in onAttach, before onCreateView needs them to build the helpers.
     */
    private Activity activity;
    private Context context;
    /**
     * The main report cursor is created by createReport on the worker thread and closed there
     * after the rows are read. onDestroy also closes it if one was ever assigned.
     */
    private Cursor cursor;
    private LinearLayout layoutEmpty, layoutProgress;
    private ImageButton buttonExport, buttonOrder, buttonGraph;
    private ListView listReport;
    private Database database;
    /**
     * Holds one entry per category, and its positions match the rows of the list adapter.
     * createReport clears and refills it on the worker thread, and updateViews,
     * onReportItemClickImpl and updateListToExport read it on the main thread.
     */
    private final List<ModelReportCategory> listModelReportCategory = new ArrayList<>();
    private Currency currency;
    private Functions functions;
    private Theme theme;
    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private InterstitialManager interstitialManager;
    /**
     * whereCursor holds the account filter, the period filter and the sign clause for the row
     * query. whereSum holds only the period filter, because getSum receives the sign separately.
     * showDialogDetail appends a category clause to whereSum.
     */
    private String whereCursor, whereSum, sheetName, nameMonth;
    private String datePeriod1, datePeriod2, dateReport, appIsoCode;
    /**
     * These three lists are static, so every instance of the fragment shares them.
     * updateListToExport clears and refills them together, so index i in each refers to the same
     * category, and the static getters below return these same list objects.
     */
    private static final List<String> listCategories = new ArrayList<>();
    private static final List<String> listLabels = new ArrayList<>();
    private static final List<Double> listAmounts = new ArrayList<>();
    private static final String TAG = "REPORT_BY_CATEGORY";
    /**
     * listTypeNames is built in onCreateView with income at index 0 and expense at index 1, so the
     * type field is used directly as an index into it.
     */
    private List<String> listTypeNames = new ArrayList<>();
    private List<String> listPeriodNames = new ArrayList<>();
    /**
     * These rows are rebuilt by updateListToExport from listModelReportCategory just before an
     * export. Each row starts with its 1-based position.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * spinnerLeft and spinnerRight are plain TextViews reused by every period. prepareViews resets
     * their text, visibility and click listener each time the report is rebuilt.
     */
    private TextView textTotal, textCurrencyUsed, spinnerType, spinnerPeriod, spinnerLeft, spinnerRight, textSelectedAccount;
    /**
     * isUpdating is set in updateOnBackground and cleared in runInterstitialUpdateImpl, both on
     * the main thread. isEdited marks that a record was touched in the detail dialog, so closing
     * that dialog rebuilds the report.
     */
    private boolean isUpdating = false, isAllYears, isEdited;
    private boolean isPendingUpdate = false;
    /**
     * Running sum of the converted amounts of every row merged by updateList. createReport resets
     * it to zero before each query.
     */
    private double totalAmount = 0;
    private String titleGraph;
    /**
     * period holds a position chosen from listPeriodNames and is compared with the REPORT_BY_*
     * constants. order is ORDER_ASCENDING or ORDER_DESCENDING.
     */
    private int type = 0, period = 0, order = 0;
    /**
     * week, biweek and month are 1-based, because the item handlers store position + 1.
     * accountSelection is one of the SELECTION_* values and decides whether getAmountExChange
     * converts currencies.
     */
    private int week, biweek, month, year, accountSelection;


    // AccountSelection types
    private static final int SELECTION_ONE_ACCOUNT = 1;
    /**
     * SELECTION_MULTIPLE is saved before the multi-select dialog opens. onMultiSelectConfirmImpl
     * changes it to SELECTION_ONE_ACCOUNT when exactly one account ends up selected.
     */
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    // Text size
    private static final int TEXT_SMALL = 0;
    // Selection types
    private static final int REPORT_BY_EXPENSE = 1;
    /**
     * REPORT_BY_EXPENSE is the default for type, which is expense at index 1 of listTypeNames.
     * REPORT_BY_PERIOD has the same value but is only compared with period, where position 1 means
     * the custom date range.
     */
    private static final int REPORT_BY_PERIOD = 1;
    // Order types
    private static final int ORDER_ASCENDING = 0;
    /**
     * onOrderClickImpl flips between these two values, and sortList and updateButtonOrder read
     * them.
     */
    private static final int ORDER_DESCENDING = 1;
    // Period types
    private static final int REPORT_BY_DAY = 0;
    /**
     * These values, together with REPORT_BY_PERIOD, are the positions that the period dialog can
     * store in period, and both prepareViews and createReport switch on them.
     */
    private static final int REPORT_BY_WEEK = 2;
    private static final int REPORT_BY_BIWEEK = 3;
    private static final int REPORT_BY_MONTH = 4;
    private static final int REPORT_BY_YEAR = 5;

    public FragmentReportByCategory() {
        // Required empty public constructor
    }

    /**
     * The context is cast to Activity because openGraph calls overridePendingTransition on it. A
     * host context that is not an Activity would throw ClassCastException here.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * The order of the steps matters here. functions must exist before preferences can be read,
     * month must be loaded before updateNameMonth runs, listTypeNames and listPeriodNames must
     * exist before the spinners take their text, and updateOnBackground comes last because
     * prepareViews uses the views found above.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_by_category, container, false);
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        // Defaults to one account. getAmountExChange leaves amounts unconverted in that mode.
        accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        appIsoCode = database.getISOCode();
        type = preferences.getInt("report_category_type", REPORT_BY_EXPENSE);
        period = preferences.getInt("report_category_period", REPORT_BY_MONTH);
        order = preferences.getInt("report_category_order", ORDER_ASCENDING);
        // Missing keys fall back to today's date, and week, biweek, month and year are derived
        // from dateReport when they were never saved.
        dateReport = preferences.getString("report_category_date", functions.getDate());
        month = preferences.getInt("report_category_month_number", functions.getMonthInteger(dateReport));
        week = preferences.getInt("report_category_week_number", functions.getWeekInteger(dateReport));
        biweek = preferences.getInt("report_category_biweek_number", functions.getBiweekInteger(dateReport));
        year = preferences.getInt("report_category_year_number", functions.getYearInteger(dateReport));
        datePeriod1 = preferences.getString("report_category_period_1", functions.getDate());
        datePeriod2 = preferences.getString("report_category_period_2", functions.getDate());
        // With no saved values, datePeriod1 and datePeriod2 both default to today, so the date
        // range covers a single day.
        isAllYears = preferences.getBoolean("report_category_all_years", false);
        // Update names and default values
        updateNameMonth();
        // type indexes this list directly in setText below. A stored value other than 0 or 1 would
        // throw IndexOutOfBoundsException.
        listTypeNames = new ArrayList<>(Arrays.asList(context.getString(R.string.income), context.getString(R.string.expense)));
        listPeriodNames = functions.getListFromResource(R.array.reports_03);
        // Main Toolbar
        ActivityMain.actionButtonAccount.setOnClickListener(new ReportByCategoryClickListener(this, 0));
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        String selectedAccounts = functions.getSelectedAccounts(database);
        // The account names shown in the toolbar come from the selection stored in the database,
        // not from accountSelection.
        setTextSelectedAccount(selectedAccounts);
        // Views
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        theme.setImageView(R.id.imageSadFace);
        theme.setTextView(R.id.textMessage);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
        spinnerRight = theme.setSpinner(R.id.spinnerRight);
        // The list stays hidden until updateViews finds at least one category.
        listReport = theme.setListView(R.id.listReports, 5);
        textTotal = theme.setTotalText(R.id.textBalance);
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        buttonOrder = theme.setImageButton(R.id.buttonOrder);
        // The saved type and period restore the labels of the two top spinners.
        spinnerType.setText(listTypeNames.get(type));
        spinnerPeriod.setText(listPeriodNames.get(period));
        // The graph and export buttons stay hidden until a report with rows exists, because both
        // read listModelReportCategory.
        buttonGraph.setVisibility(View.INVISIBLE);
        buttonExport.setVisibility(View.INVISIBLE);
        textTotal.setText("");
        // Set listeners
        layoutEmpty.setOnClickListener(new ReportByCategoryClickListener(this, 1));
        // Item clicks lead to onReportItemClickImpl, which opens the detail dialog for the
        // category at that position.
        listReport.setOnItemClickListener(new ActivityItemClickListener(this, 7));
        spinnerType.setOnClickListener(new ReportByCategoryClickListener(this, 2));
        spinnerPeriod.setOnClickListener(new ReportByCategoryClickListener(this, 3));
        buttonGraph.setOnClickListener(new ReportByCategoryClickListener(this, 4));
        buttonExport.setOnClickListener(new ReportByCategoryClickListener(this, 5));
        buttonOrder.setOnClickListener(new ReportByCategoryClickListener(this, 6));
        // Interstitial ad
        interstitialManager = new InterstitialManager(context);
        // The ad is requested here so that runInterstitialUpdateImpl can show it when the first
        // report finishes.
        interstitialManager.requestNewInterstitial();
        // Run new thread
        updateOnBackground();
        return view;
    }

    @Override
    public void onResume() {
        // The SetAnalytics instance is created only for the work its constructor does and is not
        // kept.
        super.onResume();
        // Set Google Analytics
        new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        // Releases the last report cursor if one was ever created. createReport normally closes it
        // already.
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    // Open dialog to choose the account to apply the filter.
    private void showPopupAccounts(View view) {
        // Get accounts
        List<ModelAccounts> listAccount = functions.getListRowAccounts(database);
        // Build popup
        PopupWindow popup = customDialog.buildPopupWindow(view);
        // The popup lists the accounts and then two extra trailing entries.
        // onAccountPopupItemClickImpl treats the last entry as "all accounts" and the second to
        // last as "multiple".
        ListView listView = new ListView(context);
        AdapterAccountsSelection adapterAccounts = new AdapterAccountsSelection(context, functions.isTablet(), listAccount);
        listView.setAdapter(adapterAccounts);
        listView.setOnItemClickListener(new MultiItemClickDispatcher(16, this, popup, listAccount));
        // Show popup
        customDialog.displayPopup(popup, view, listView);
    }

    /**
     * Each tap in this dialog changes the selection in the database right away. The report is
     * rebuilt only when OK is pressed.
     */
    private void dialogMultiSelection() {
        // Get Accounts
        ArrayList<ModelAccounts> listAccount = database.getListRowAccounts(false, false);
        // Show dialog
        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        // Set adapter for ListView
        AdapterAccountsSelection adapterAccountSelected = new AdapterAccountsSelection(context, functions.isTablet(), listAccount);
        // The dialog cannot be cancelled, so the only way out is the OK button, which requires at
        // least one selected account.
        dialog.setCancelable(false);
        listView.setAdapter(adapterAccountSelected);
        listView.setOnItemClickListener(new MultiItemClickDispatcher(15, this, listAccount, adapterAccountSelected));
        // OK Button
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new ReportCategoryClickListener(this, dialog, 0));
    }

    /**
     * With no account selected, an attention dialog is shown and the selection dialog stays open.
     * With exactly one, the mode is saved as one account. With more, the SELECTION_MULTIPLE value
     * saved when the dialog opened is kept.
     */
    private void onMultiSelectConfirmImpl(Dialog dialog, View view) {
        // Verify one account selected ate least
        List<String> listSelected = database.getListSelectedAccounts();
        if (listSelected.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        } else {
            if ((listSelected.size() == 1)) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }
            // Change list
            setAccount("");
            dialog.dismiss();
        }
    }

    /**
     * The database and the model are toggled together so that the stored selection and the checked
     * rows stay in step.
     */
    private void onMultiSelectItemClickImpl(List listAccount, AdapterAccountsSelection adapterAccountSelected, AdapterView<?> parent, View view, int position, long id) {
        // Get account
        ModelAccounts modelAccounts = (ModelAccounts) listAccount.get(position);
        String account = modelAccounts.getAccount();
        if (modelAccounts.isSelected()) {
            database.unSelectAccount(account);
            modelAccounts.setSelected(false);
        } else {
            database.selectAccount(account);
            modelAccounts.setSelected(true);
        }
        // Update data
        listAccount.set(position, modelAccounts);
        // Refresh adapter
        adapterAccountSelected.notifyDataSetChanged();
    }

    // Save account selection
    private void saveAccountSelection(int accountSelection) {
        // The field is updated as well as the preference, because getAmountExChange reads the
        // field during the next report.
        this.accountSelection = accountSelection;
        preferences.edit().putInt("account_selection", accountSelection).apply();
    }

    /**
     * A non-empty name replaces the whole database selection with that one account. An empty name
     * keeps the current selection, as in the "all" and "multiple" cases.
     */
    private void setAccount(String account) {
        // Refresh instance
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }
        // A new Currency is built before the refresh, so the formatting reflects the selection
        // just applied.
        currency = new Currency(context);
        // Change text in toolbar
        String selectedAccounts = functions.getSelectedAccounts(database);
        setTextSelectedAccount(selectedAccounts);
        // Refresh list
        updateOnBackground();
    }

    /**
     * Text at or above getMaxLength() is cut to that length and followed by "...". For example,
     * with a limit of 20, a 25-character list of names shows its first 20 characters and "...".
     */
    private void setTextSelectedAccount(String text) {
        // Set prefix
        if (text.length() >= functions.getMaxLength()) {
            text = text.substring(0, functions.getMaxLength()) + "...";
            textSelectedAccount.setText(text);
        } else {
            textSelectedAccount.setText(text);
        }
    }

    /**
     * The popup is anchored to the main toolbar, not to the view that was clicked.
     */
    private void onAccountButtonClickImpl(View view) {
        showPopupAccounts(ActivityMain.toolbar);
    }

    private void onEmptyLayoutClickImpl(View view) {
        startAnimation();
    }

    /**
     * The position indexes listModelReportCategory, which is the same list given to the adapter in
     * updateViews.
     */
    private void onReportItemClickImpl(AdapterView<?> parent, View view, int position, long id) {
        ModelReportCategory model = listModelReportCategory.get(position);
        String category = model.getCategory();
        double amount = model.getAmount();
        // Show Dialog Detail
        showDialogDetail(category, amount);
    }

    private void onTypeClickImpl(View view) {
        showDialogTypes();
    }

    private void onPeriodsClickImpl(View view) {
        showDialogPeriods();
    }

    private void onGraphClickImpl(View view) {
        openGraph();
    }

    /**
     * The static lists are refreshed first so the graph shows the rows currently listed. The title
     * and graph kind go into preferences under keys that the graph screen reads.
     */
    private void openGraph() {
        updateListToExport();
        // Data for the graph are passed in SharedPreferences.
        preferences.edit().putString("report_title_graph", titleGraph).apply();
        preferences.edit().putString("report_type_graph", "reports_by_category").apply();
        // Start activity and show a graph
        startActivity(new Intent(context, ActivityGraph.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * sheetName and the list rows come from the last finished report, and the subtitle is taken
     * from the spinner texts on screen.
     */
    private void onExportClickImpl(View view) {
        updateListToExport();
        FileShare fileShare = new FileShare(context);
        fileShare.setFileExcelFromReportByCategory(sheetName, getSubtitle(), listCSV, listExport);
    }

    private void onOrderClickImpl(View view) {
        // Flipping the order reruns the whole report, because sortList is only called from
        // createReport.
        order = order == ORDER_DESCENDING ? ORDER_ASCENDING : ORDER_DESCENDING;
        // Save preference
        preferences.edit().putInt("report_category_order", order).apply();
        updateOnBackground();
    }

    /**
     * Type 0 makes the chosen date replace dateReport and refresh the report immediately.
     */
    private void onReportDateClickImpl(View view) {
        showDialogCalendar(spinnerRight, 0);
    }

    private void onPeriodSpinnerClickImpl(View view) {
        showDialogSelectPeriod();
    }

    private void onWeeksSpinnerClickImpl(View view) {
        showDialogWeeks(spinnerLeft);
    }

    private void onYearsSpinnerClickImpl(View view) {
        showDialogYears(spinnerRight, false);
    }

    /**
     * The biweek list is built for the current year, just like the weeks list.
     */
    private void onBiweeksClickImpl(View view) {
        showDialogBiweeks(spinnerLeft);
    }

    private void onYearsSpinnerClickAltImpl(View view) {
        showDialogYears(spinnerRight, false);
    }

    private void onMonthsSpinnerClickImpl(View view) {
        showDialogMonths(spinnerLeft);
    }

    private void onYearsSpinnerClickThirdImpl(View view) {
        showDialogYears(spinnerRight, false);
    }

    /**
     * This is the only years dialog that adds the "All" entry. It is wired for the yearly period
     * in prepareViews.
     */
    private void onYearsAllClickImpl(View view) {
        showDialogYears(spinnerRight, true);
    }

    private void onBiweekItemSelectedImpl(TextView spinner, List listBiweek, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Storing position + 1 makes biweek 1-based, so the first entry becomes biweek 1, matching
        // the fortnight column used in createReport.
        biweek = position + 1;
        spinner.setText((CharSequence) listBiweek.get(position));
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * An empty date is ignored. Type 0 refreshes the report at once. Types 1 and 2 only store the
     * range limits, and that report runs when OK is pressed in the period dialog.
     */
    private void onCalendarDateChosenImpl(TextView spinner, int type, String date) {
        if (!date.isEmpty()) {
            spinner.setText(functions.getDateToDisplay(date));
            switch (type) {
                case 0:
                    dateReport = date;
                    updateOnBackground();
                    break;
                case 1:
                    datePeriod1 = date;
                    break;
                case 2:
                    datePeriod2 = date;
                    break;
            }
        }
    }

    /**
     * isEdited is set as soon as a record is tapped, so closing the dialog rebuilds the report
     * even if the menu made no change.
     */
    private void onDetailItemClickImpl(AdapterList adapterList, TextView textView, AdapterView<?> parent, View view, int position, long id) {
        isEdited = true;
        MenuRecords menuRecords = new MenuRecords(context, adapterList);
        menuRecords.setValues(id, getSign());
        menuRecords.setTotal(textView);
        menuRecords.show(view);
    }

    private void onDetailExportClickImpl(Cursor listCursor, View view) {
        FileShare fileShare = new FileShare(context);
        // year and month are passed as they stand, whatever period the report uses.
        fileShare.setFileExcelFromMovementList(listCursor, year, month);
    }

    /**
     * The detail cursor belongs to this dialog and is closed here. A report rebuild happens first
     * only if a record was tapped.
     */
    private void onDetailDialogCloseImpl(Cursor listCursor, Dialog dialog, View view) {
        if (isEdited) {
            updateOnBackground();
        }
        listCursor.close();
        dialog.dismiss();
    }

    /**
     * month is stored 1-based and nameMonth is kept, because prepareViews and createReport show
     * the name rather than the number.
     */
    private void onMonthItemSelectedImpl(List listMonth, TextView spinner, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Save selection
        month = position + 1;
        // Update text
        nameMonth = (String) listMonth.get(position);
        spinner.setText(nameMonth);
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * Only period changes here. prepareViews, called through updateOnBackground, then rewires
     * spinnerLeft and spinnerRight for the new period.
     */
    private void onPeriodItemSelectedImpl(Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        spinnerPeriod.setText(listPeriodNames.get(position));
        period = position;
        dialog.dismiss();
        // Update report
        updateOnBackground();
    }

    /**
     * This handler passes 1, so the date it gets is stored in datePeriod1, the start of the range.
     */
    private void onSelectPeriodStartClickImpl(TextView spinner, View view) {
        showDialogCalendar(spinner, 1);
    }

    /**
     * This handler passes 2, so the date it gets is stored in datePeriod2, the end of the range.
     */
    private void onSelectPeriodEndClickImpl(TextView spinner, View view) {
        showDialogCalendar(spinner, 2);
    }

    /**
     * Runs the range report with whatever datePeriod1 and datePeriod2 the calendar picks have
     * already stored.
     */
    private void onPeriodDialogConfirmImpl(Dialog dialog, View view) {
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * Dates picked before cancelling remain in datePeriod1 and datePeriod2, and the next report
     * uses them.
     */
    private static void onPeriodDialogCancelImpl(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * position is 0 for income and 1 for expense. getSign turns it into the sign used in the SQL.
     */
    private void onTypeSelectedImpl(Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        spinnerType.setText(listTypeNames.get(position));
        type = position;
        dialog.dismiss();
        // Update report
        updateOnBackground();
    }

    private void onWeekItemSelectedImpl(TextView spinner, List listWeek, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Storing position + 1 makes week 1-based, so the first entry becomes week 1, matching the
        // week column in createReport.
        week = position + 1;
        spinner.setText((CharSequence) listWeek.get(position));
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * The "All" entry sets isAllYears and leaves the year field unchanged. Any other entry clears
     * the flag and is parsed into year, so "2024" becomes 2024.
     */
    private void onYearItemSelectedImpl(List listYear, TextView spinner, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        String year = (String) listYear.get(position);
        spinner.setText(year);
        isAllYears = year.equals(context.getString(R.string.all));
        if (!isAllYears) {
            this.year = functions.strToInt(year);
        }
        updateOnBackground();
        dialog.dismiss();
    }

    /**
     * The last two positions are the extra entries. For example, with five entries, position 4
     * selects all accounts, position 3 opens the multi-select dialog without refreshing yet, and
     * positions 0 to 2 select a single account by name.
     */
    private void onAccountPopupItemClickImpl(PopupWindow popup, List listAccount, AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        if (position == (listAccount.size() - 1)) {
            // Select all accounts
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            setAccount("");
        } else if (position == (listAccount.size() - 2)) {
            // Select multiple accounts
            saveAccountSelection(SELECTION_MULTIPLE);
            dialogMultiSelection();
        } else {
            // Select one account
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            setAccount(((ModelAccounts) listAccount.get(position)).getAccount());
        }
    }

    /**
     * Comparing second with first puts larger amounts first.
     */
    private static int compareAmountDescendingImpl(ModelReportCategory first, ModelReportCategory second) {
        return Double.compare(second.getAmount(), first.getAmount());
    }

    /**
     * Comparing first with second puts smaller amounts first. Equal amounts keep their order,
     * because Collections.sort is stable.
     */
    private static int compareAmountAscendingImpl(ModelReportCategory first, ModelReportCategory second) {
        return Double.compare(first.getAmount(), second.getAmount());
    }

    /**
     * Plays a one-second rubber-band animation on the empty-state layout. It is used when a report
     * comes back empty and when that layout is tapped.
     */
    private void startAnimation() {
        YoYo.with(Techniques.RubberBand).duration(1000).playOn(layoutEmpty);
    }

    /**
     * Builds one export row of three cells: the position, the category title and the formatted
     * amount.
     */
    private String[] convertToArray(String position, String category, String amount) {
        return new String[]{position, category, amount};
    }

    /**
     * Any earlier category clause is cut from whereSum before the new one is added, so repeated
     * openings do not stack filters. For example, "month='3' AND year='2024' AND category='Food'"
     * becomes "month='3' AND year='2024' AND category='Rent'". whereCursor never holds a category
     * clause, so the detail query simply appends one to it.
     */
    private void showDialogDetail(String category, double total) {
        // initialize
        isEdited = false;
        int detailIndex = whereSum.indexOf(" AND category='");
        whereSum = (detailIndex >= 0 ? whereSum.substring(0, detailIndex) : whereSum) + " AND category='" + category + "'";
        String whereCursorDetail = whereCursor + " AND category='" + category + "'";
        // Build dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
        ListView listView = customDialog.setListViewDialog(R.id.listDetail, 5);
        TextView textTotal = customDialog.setTotalText(R.id.textTotal);
        View buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        // The header shows the category amount already held in the report list. It is not summed
        // again from the detail cursor.
        textTotal.setText(currency.format(total));
        // Show text currency hidden
        TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
        // When the currency symbol is hidden, its ISO code is written out instead so that the
        // amounts stay readable.
        if (currency.isCurrencyHidden()) {
            String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
            textCurrencyUsed.setText(text);
            textCurrencyUsed.setVisibility(View.VISIBLE);
        } else {
            textCurrencyUsed.setVisibility(View.GONE);
        }
        // Get Cursor
        Cursor listCursor = getCursor(whereCursorDetail, "date_idx");
        // Fill listView
        AdapterList adapterList = new AdapterList(context, listCursor, database, functions, currency, TEXT_SMALL, true);
        listView.setAdapter(adapterList);
        listView.setOnItemClickListener(new MultiItemClickDispatcher(17, this, adapterList, textTotal));
        // Verify data
        if (listCursor.getCount() == 0) {
            buttonExport.setVisibility(View.INVISIBLE);
        }
        // Set listeners
        buttonExport.setOnClickListener(v -> onDetailExportClickImpl(listCursor, v));
        buttonClose.setOnClickListener(new MultiArgClickListener(15, this, listCursor, dialog));
    }

    /**
     * Each category becomes one row with a 1-based position and the title "Category (count)". For
     * example, Food with 3 rows totalling 45.5 yields the CSV row "1", "Food (3)" and 45.5
     * formatted by currency, plus a matching ModelExport holding the raw amount.
     */
    private void updateListToExport() {
        // Clear list
        listCategories.clear();
        listLabels.clear();
        listAmounts.clear();
        listExport.clear();
        listCSV.clear();
        // populate list
        int i;
        ModelReportCategory model;
        for (i = 0; i < listModelReportCategory.size(); i++) {
            model = listModelReportCategory.get(i);
            listCategories.add(model.getCategory());
            listLabels.add(currency.format(model.getAmount()));
            listAmounts.add(model.getAmount());
            // Export list
            listExport.add(new ModelExport(i + 1, model.getCategory() + " (" + model.getCounter() + ")", model.getAmount()));
            // CSV list
            listCSV.add(convertToArray(String.valueOf(i + 1), model.getCategory() + " (" + model.getCounter() + ")", currency.format(model.getAmount())));
        }
    }

    // Update thread
    public void updateOnBackground() {
        // A request made while a report is being built is kept and run once that report is shown.
        if (isUpdating) {
            // The request is only recorded, and runInterstitialUpdateImpl starts it once the
            // running report has been shown.
            isPendingUpdate = true;
            return;
        }
        // The flag is set before the views are prepared and the worker starts, and it stays set
        // until runInterstitialUpdateImpl clears it on the main thread.
        isUpdating = true;
        // prepareViews touches views, so it runs here on the calling main thread and not on the
        // worker.
        prepareViews();
        // Each update gets its own single-thread executor to run one ReportByCategoryRunnable.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Run in background
        executorService.execute(new ReportByCategoryRunnable(this, 1));
    }

    /**
     * Runs on the single-thread executor started by updateOnBackground. The isUpdating flag, set on
     * the main thread by updateOnBackground, stops a second createReport from starting while one is
     * in progress; such a request runs again after the results are shown.
     */
    private void runReportUpdateImpl() {
        createReport();
        // Views may only be changed on the main thread, so the second step is posted to a Handler
        // on the main Looper.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new ReportByCategoryRunnable(this, 0));
    }

    /**
     * Runs on the main thread after createReport. The views are refreshed only while the fragment
     * still has an Activity and a view. isUpdating is cleared either way so later requests are not
     * blocked, and at most one recorded request is then started.
     */
    private void runInterstitialUpdateImpl() {
        interstitialManager.showInterstitial();
        if (isFragmentSafe()) {
            // After waiting, refresh the values
            updateViews();
        }
        isUpdating = false;
        if (isPendingUpdate) {
            isPendingUpdate = false;
            if (isFragmentSafe()) {
                updateOnBackground();
            }
        }
    }

    /**
     * Shows the progress layout, hides the results and sets up the two spinners for the current
     * period before the worker starts.
     */
    private void prepareViews() {
        // Views to prepare search
        listReport.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        buttonGraph.setVisibility(View.INVISIBLE);
        buttonExport.setVisibility(View.INVISIBLE);
        buttonOrder.setVisibility(View.INVISIBLE);
        textTotal.setText(currency.format(0.0));
        // Reset the year to the current one when all years are selected
        if (type != REPORT_BY_YEAR && isAllYears) {
            year = functions.getYearInteger(functions.getDate());
        }
        // Set spinners for the selected period
        switch (period) {
            case REPORT_BY_DAY:
                // Show report for a day
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(functions.getDateToDisplay(dateReport));
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 7));
                break;
            case REPORT_BY_WEEK:
                // Show by week
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(functions.getWeekPeriod(week, year));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new ReportByCategoryClickListener(this, 9));
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 10));
                break;
            case REPORT_BY_BIWEEK:
                // Show by biweek
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(getBiweek(biweek));
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new ReportByCategoryClickListener(this, 11));
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 12));
                break;
            case REPORT_BY_MONTH:
                // Show by month
                spinnerLeft.setVisibility(View.VISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerLeft.setText(nameMonth);
                spinnerRight.setText(String.valueOf(year));
                spinnerLeft.setOnClickListener(new ReportByCategoryClickListener(this, 13));
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 14));
                break;
            case REPORT_BY_YEAR:
                // Show by year
                spinnerLeft.setVisibility(View.INVISIBLE);
                spinnerRight.setVisibility(View.VISIBLE);
                // With isAllYears set, the spinner shows the "All" label instead of a year number.
                spinnerRight.setText(isAllYears ? context.getString(R.string.all) : String.valueOf(year));
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 15));
                break;
            // REPORT_BY_PERIOD has the value 1, so position 1 in the period list is the custom
            // date range.
            case REPORT_BY_PERIOD:
                String period1 = functions.getDateToDisplay(datePeriod1);
                String period2 = functions.getDateToDisplay(datePeriod2);
                String textPeriod = period1 + " " + context.getString(R.string.to) + " " + period2;
                // Show report for select period
                spinnerLeft.setVisibility(View.GONE);
                spinnerRight.setVisibility(View.VISIBLE);
                spinnerRight.setText(textPeriod);
                spinnerRight.setOnClickListener(new ReportByCategoryClickListener(this, 8));
                break;
        }
        // The controls stay disabled until updateViews runs, so filters cannot change while the
        // worker reads them.
        setEnableControls(false);
    }

    // Update report in another thread
    private void createReport() {
        String selectionText, sign = getSign();
        double total;
        // The account filter comes first, which is why every period clause below begins with
        // "AND".
        whereCursor = database.getSqlAccounts() + " ";
        switch (period) {
            case REPORT_BY_PERIOD:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_by_period);
                // Set text for spinners
                String period1 = functions.getDateToDisplay(datePeriod1);
                String period2 = functions.getDateToDisplay(datePeriod2);
                String textPeriod = period1 + " " + context.getString(R.string.to) + " " + period2;
                titleGraph = sheetName + " - " + textPeriod;
                //Get dayIdx
                String dayIdxPeriod1 = functions.getDateIdx(datePeriod1, "00:00:00");
                String dayIdxPeriod2 = functions.getDateIdx(datePeriod2, "23:59:59");
                // Set SQL
                whereCursor += "AND date_idx BETWEEN '" + dayIdxPeriod1 + "' AND '" + dayIdxPeriod2 + "' AND sign='" + sign + "'";
                whereSum = "date_idx BETWEEN '" + dayIdxPeriod1 + "' AND '" + dayIdxPeriod2 + "'";
                break;
            case REPORT_BY_DAY:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_per_day);
                selectionText = functions.getDateToDisplay(dateReport);
                titleGraph = sheetName + " - " + selectionText;
                // Set a date between
                whereCursor += "AND date='" + dateReport + "' AND sign='" + sign + "'";
                // The day sum also filters on the year taken from the same date.
                whereSum = "date='" + dateReport + "' AND year='" + functions.getYearInteger(dateReport) + "'";
                break;
            case REPORT_BY_WEEK:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_weekly);
                selectionText = functions.getWeekPeriod(week, year);
                titleGraph = sheetName + " - " + selectionText + " " + year;
                // Select by week and year
                whereCursor += "AND week='" + week + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "week='" + week + "' AND year='" + year + "'";
                break;
            case REPORT_BY_BIWEEK:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_biweekly);
                selectionText = getBiweek(biweek);
                titleGraph = sheetName + " - " + selectionText + " " + year;
                // Select by biweek and year
                whereCursor += "AND fortnight='" + biweek + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "fortnight='" + biweek + "' AND year='" + year + "'";
                break;
            case REPORT_BY_MONTH:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_monthly);
                selectionText = nameMonth;
                titleGraph = sheetName + " - " + selectionText + " " + year;
                // Select by month and year
                whereCursor += "AND month='" + month + "' AND year='" + year + "' AND sign='" + sign + "'";
                whereSum = "month='" + month + "' AND year='" + year + "'";
                break;
            case REPORT_BY_YEAR:
                // Update sheet name
                sheetName = context.getString(R.string.report_title_yearly);
                // Select by year
                if (isAllYears) {
                    // year<>'*' keeps the query shape of the other cases while matching every row
                    // whose year is not the literal '*'.
                    whereCursor += "AND year<>'*' AND sign='" + sign + "'";
                    whereSum = "year<>'*'";
                    selectionText = context.getString(R.string.year_all);
                } else {
                    selectionText = String.valueOf(year);
                    whereCursor += "AND year='" + year + "' AND sign='" + sign + "'";
                    whereSum = "year='" + year + "'";
                }
                titleGraph = sheetName + " - " + selectionText;
                break;
        }
        // Clear list
        listModelReportCategory.clear();
        // after filter account, get other values
        totalAmount = 0;
        // An empty order string leaves the row order to the database.
        cursor = getCursor(whereCursor, "");
        // get total amount
        total = getSum(whereSum, sign);
        // Fill list
        if (cursor.moveToFirst()) {
            do {
                boolean isTransfer = isTransfer();
                String account = getString("account");
                // Get all categories
                updateList(getString("category"), sign, account, getAmountExChange(account), total, isTransfer);
            } while (cursor.moveToNext());
        }
        // Order list
        sortList();
        // The cursor is closed as soon as its rows are read, and saveChanges follows so that the
        // next launch restores these filters.
        cursor.close();
        // Save changes to shared preferences
        saveChanges();
    }

    /**
     * These keys are the ones onCreateView reads, plus the month name. The order is not saved
     * here, because onOrderClickImpl saves it directly.
     */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("report_category_type", type);
        edit.putInt("report_category_period", period);
        edit.putString("report_category_date", dateReport);
        edit.putInt("report_category_week_number", week);
        edit.putInt("report_category_biweek_number", biweek);
        edit.putString("report_category_month_name", nameMonth);
        edit.putInt("report_category_month_number", month);
        edit.putInt("report_category_year_number", year);
        edit.putString("report_category_period_1", datePeriod1);
        edit.putString("report_category_period_2", datePeriod2);
        edit.putBoolean("report_category_all_years", isAllYears);
        edit.apply();
    }

    /**
     * The biweek list depends on the year field, and the current spinner text becomes the dialog
     * title.
     */
    private void showDialogBiweeks(final TextView spinner) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listBiweek = functions.getBiweekList(year);
        String title = spinner.getText().toString();
        ListView listBiweeks = functions.createListToChoose(dialog, title, listBiweek);
        // Set the button listener
        listBiweeks.setOnItemClickListener(new ReportByCategoryItemClickListener(this, spinner, listBiweek, dialog, 1));
    }

    /**
     * Type 1 opens the calendar at datePeriod1, type 2 at datePeriod2, and any other type at
     * dateReport. The chosen date goes back through onCalendarDateChosenImpl with the same type.
     */
    private void showDialogCalendar(final TextView spinner, int type) {
        String date = dateReport;
        // Set date to load
        switch (type) {
            case 1:
                date = datePeriod1;
                break;
            case 2:
                date = datePeriod2;
                break;
        }
        DialogCalendar.newInstance(context, date, dateSelected -> onCalendarDateChosenImpl(spinner, type, dateSelected)).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }

    // Show dialogs
    private void showDialogMonths(final TextView spinner) {
        // Month names come from the same array that updateNameMonth uses, so position + 1 is the
        // month number.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listMonth = functions.getListFromResource(R.array.months);
        String title = spinner.getText().toString();
        ListView listMonths = functions.createListToChoose(dialog, title, listMonth);
        // Set the button listener
        listMonths.setOnItemClickListener(new ReportByCategoryItemClickListener(this, listMonth, spinner, dialog, 0));
    }

    /**
     * The current period name becomes the dialog title.
     */
    private void showDialogPeriods() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listPeriods = functions.createListToChoose(dialog, listPeriodNames.get(period), listPeriodNames);
        listPeriods.setOnItemClickListener(new ReportByCategoryDialogItemClickListener(this, dialog, 1));
    }

    /**
     * Shows the current range limits. Each date field opens a calendar, and only OK rebuilds the
     * report.
     */
    private void showDialogSelectPeriod() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        TextView textDate1 = customDialog.setSpinnerDialog(R.id.textDate1);
        TextView textDate2 = customDialog.setSpinnerDialog(R.id.textDate2);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textDate1.setText(functions.getDateToDisplay(datePeriod1));
        textDate2.setText(functions.getDateToDisplay(datePeriod2));
        //Set listeners
        textDate1.setOnClickListener(new ReportByCategoryTextClickListener(this, textDate1, 0));
        textDate2.setOnClickListener(new ReportByCategoryTextClickListener(this, textDate2, 1));
        buttonOk.setOnClickListener(new ReportCategoryClickListener(this, dialog, 1));
        UiHelper.bindDialogListener(dialog, 20, buttonCancel);
    }

    /**
     * The current type name (income or expense) becomes the dialog title.
     */
    private void showDialogTypes() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listTypes = functions.createListToChoose(dialog, listTypeNames.get(type), listTypeNames);
        listTypes.setOnItemClickListener(new ReportByCategoryDialogItemClickListener(this, dialog, 0));
    }

    /**
     * The week list is built for the current year.
     */
    private void showDialogWeeks(final TextView spinner) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listWeek = functions.getWeekList(year);
        String title = spinner.getText().toString();
        ListView listWeeks = functions.createListToChoose(dialog, title, listWeek);
        // Set the button listener
        listWeeks.setOnItemClickListener(new ReportByCategoryItemClickListener(this, spinner, listWeek, dialog, 3));
    }

    /**
     * When addAll is true, the "All" label is added at the end of the years list.
     * onYearItemSelectedImpl recognises it by comparing with the same string resource.
     */
    private void showDialogYears(final TextView spinner, boolean addAll) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listYear = database.getYears("DESC");
        // add keyword "ALL" at end of list
        if (addAll)
            listYear.add(context.getString(R.string.all));
        String title = spinner.getText().toString();
        ListView listYears = functions.createListToChoose(dialog, title, listYear);
        // Set the button listener
        listYears.setOnItemClickListener(new ReportByCategoryItemClickListener(this, listYear, spinner, dialog, 2));
    }

    // Gets
    private Cursor getCursor(String where, String order) {
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_category");
        preferences.edit().putString("sum_where", whereSum).apply();
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", order).apply();
        return database.getCursorWhere("table_movements", "*", where + " " + sqlTransfer, order);
    }

    /**
     * Built from the spinner texts on screen. For example, the monthly period gives the month
     * name, a comma and the year, the range and yearly periods give only the right spinner, and
     * the daily period and any other value give the formatted dateReport.
     */
    private String getSubtitle() {
        switch (period) {
            case REPORT_BY_WEEK:
            case REPORT_BY_BIWEEK:
            case REPORT_BY_MONTH:
                return spinnerLeft.getText().toString() + ", " + spinnerRight.getText().toString();
            case REPORT_BY_PERIOD:
            case REPORT_BY_YEAR:
                return spinnerRight.getText().toString();
            case REPORT_BY_DAY:
            default:
                return functions.getDateToDisplay(dateReport);
        }
    }

    /**
     * number is 1-based. Only indices from 1 up to size − 1 are used as given, and everything else
     * falls back to the first entry. For example, 3 gives index 2, 1 gives index 0 through the
     * fallback, and a number past the list also gives index 0.
     */
    private String getBiweek(int number) {
        List<String> listBiweek = functions.getBiweekList(year);
        if (number - 1 > 0 && number - 1 < listBiweek.size()) {
            return listBiweek.get(number - 1);
        } else {
            return listBiweek.get(0);
        }
    }

    /**
     * Reads the amount from the cursor's current row, so it is only meaningful inside the row loop
     * of createReport.
     */
    private double getAmount() {
        return database.getDouble(cursor, "amount");
    }

    /**
     * Type 0 is the first entry of listTypeNames (income), which maps to "+". Any other type,
     * including expense at index 1, maps to "-".
     */
    private String getSign() {
        return type == REPORT_BY_DAY ? "+" : "-";
    }

    /**
     * Reads a column of the cursor's current row. It is used for account and category in the
     * createReport loop.
     */
    private String getString(String field) {
        return database.getString(cursor, field);
    }

    /**
     * The same transfer clause as getCursor is appended, so the sum and the listed rows exclude
     * the same transfers.
     */
    private double getSum(String where, String sign) {
        String sqlTransfer = functions.getSqlTransfer("transfers_reports_by_category");
        return database.getSumMultiCurrency(sign, where + " " + sqlTransfer, getClass().getSimpleName() + " (935)");
    }

    /**
     * Reads the transfer flag of the cursor's current row. updateList keeps only the value from
     * the first row of each category.
     */
    private boolean isTransfer() {
        return database.getBoolean(cursor, "transfer");
    }

    /**
     * In one-account mode, or when the account already uses the app's ISO code, the stored amount
     * is returned unchanged. Otherwise it is multiplied by the account's rate, so an amount of 100
     * with a rate of 0.5 becomes 50.
     */
    private double getAmountExChange(String account) {
        String accountIsoCode = database.getISOCodeFromAccount(account);
        double amount = getAmount();
        if ((accountSelection == SELECTION_ONE_ACCOUNT) || (appIsoCode.equals(accountIsoCode))) {
            // Get amount
            return amount;
        } else {
            // change amount to the default currency
            double rate = database.getRateFromAccount(account);
            return amount * rate;
        }
    }

    /**
     * Months 1 to 12 pick their name from the months array. Any other value leaves nameMonth
     * unchanged. If a NumberFormatException is caught, the first month is used and month is set to
     * 1.
     */
    private void updateNameMonth() {
        List<String> listMonths = functions.getListFromResource(R.array.months);
        try {
            if (((month - 1) >= 0) && ((month - 1) <= 11)) {
                nameMonth = listMonths.get(month - 1);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "error: " + e.getMessage());
            nameMonth = listMonths.get(0);
            month = 1;
        }
    }

    /**
     * The icon follows the order field, and its color is reapplied because setImageResource
     * replaces the drawable.
     */
    private void updateButtonOrder() {
        // Show the image
        int idImage = order == ORDER_DESCENDING ? R.drawable.order_descending : R.drawable.order_ascending;
        buttonOrder.setImageResource(idImage);
        theme.changeDrawableColor(buttonOrder, theme.getImageButtonColor());
    }

    // Show Views
    private void updateViews() {
        setEnableControls(true);
        updateButtonOrder();
        layoutProgress.setVisibility(View.GONE);
        if (!listModelReportCategory.isEmpty()) {
            buttonGraph.setVisibility(View.VISIBLE);
            buttonExport.setVisibility(View.VISIBLE);
            buttonOrder.setVisibility(View.VISIBLE);
            listReport.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            textTotal.setVisibility(View.VISIBLE);
            // totalAmount is the sum of the converted row amounts, not the value returned by
            // getSum.
            textTotal.setText(currency.format(totalAmount));
            // Show text currency hidden
            if (currency.isCurrencyHidden()) {
                String text = context.getString(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(text);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            } else {
                textCurrencyUsed.setVisibility(View.GONE);
            }
        } else {
            buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
            buttonOrder.setVisibility(View.INVISIBLE);
            layoutEmpty.setVisibility(View.VISIBLE);
            listReport.setVisibility(View.GONE);
            textTotal.setVisibility(View.INVISIBLE);
            textCurrencyUsed.setVisibility(View.GONE);
            startAnimation();
        }
        AdapterReportsByCategory adapterReportsByCategory = new AdapterReportsByCategory(context, database, currency, functions.isTablet(), listModelReportCategory);
        listReport.setAdapter(adapterReportsByCategory);
    }

    /**
     * The spinners are null-checked but the buttons are not. Export and graph are disabled along
     * with the filters, and the order button is only hidden by prepareViews.
     */
    private void setEnableControls(boolean enable) {
        //Change enable property
        if (spinnerType != null) spinnerType.setEnabled(enable);
        if (spinnerPeriod != null) spinnerPeriod.setEnabled(enable);
        if (spinnerLeft != null) spinnerLeft.setEnabled(enable);
        if (spinnerRight != null) spinnerRight.setEnabled(enable);
        buttonExport.setEnabled(enable);
        buttonGraph.setEnabled(enable);
    }

    // Functions to list
    private void updateList(String category, String sign, String account, double finalAmount, double total, boolean isTransfer) {
        // add and count records
        totalAmount += finalAmount;
        // update lists
        int position = search(category, listModelReportCategory);
        if (position == -1) {
            listModelReportCategory.add(new ModelReportCategory(category, sign, account, finalAmount, total, 1, isTransfer));
        } else {
            ModelReportCategory model = listModelReportCategory.get(position);
            int counter = model.getCounter();
            counter++;
            model.setAmount(model.getAmount() + finalAmount);
            model.setCounter(counter);
            listModelReportCategory.set(position, model);
        }
    }

    /**
     * A linear scan with exact, case-sensitive String.equals that returns the first matching
     * index, or -1 when the category is not yet in the list.
     */
    private static int search(String category, List<ModelReportCategory> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCategory().equals(category)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each title becomes the category followed by its count, as in "Food (2)". Sorting is by
     * amount only, so categories with equal amounts keep their query order.
     */
    private void sortList() {
        if (!listModelReportCategory.isEmpty()) {
            for (int i = 0; i < listModelReportCategory.size(); i++) {
                ModelReportCategory model = listModelReportCategory.get(i);
                model.setTitle(model.getCategory() + " (" + model.getCounter() + ")");
            }
        }
        if (order == ORDER_ASCENDING) {
            Collections.sort(listModelReportCategory, FragmentReportByCategory::compareAmountAscending);
        } else {
            Collections.sort(listModelReportCategory, FragmentReportByCategory::compareAmountDescending);
        }
    }

    /**
     * These getters return the static lists themselves. They hold whatever the last
     * updateListToExport call put there.
     */
    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<String> getListCategories() {
        return listCategories;
    }

    /**
     * Each forwarder passes its arguments on to the matching private *Impl method of the given
     * fragment, reordering them where the signatures differ, so that listener classes can call
     * private handlers.
     */
    public static void onTypeSelected(FragmentReportByCategory fragment, Dialog dialog, AdapterView<?> adapter, View view, int position, long id) { fragment.onTypeSelectedImpl(dialog, adapter, view, position, id); }
    public static void onWeekItemSelected(int position, long id, Dialog dialog, View view, AdapterView<?> adapter, TextView spinner, List listWeek, FragmentReportByCategory fragment) { fragment.onWeekItemSelectedImpl(spinner, listWeek, dialog, adapter, view, position, id); }
    public static void onYearItemSelected(int position, long id, Dialog dialog, View view, AdapterView<?> adapter, TextView spinner, List listYear, FragmentReportByCategory fragment) { fragment.onYearItemSelectedImpl(listYear, spinner, dialog, adapter, view, position, id); }
    public static void onAccountButtonClick(FragmentReportByCategory fragment, View view) { fragment.onAccountButtonClickImpl(view); }
    public static void onEmptyLayoutClick(FragmentReportByCategory fragment, View view) { fragment.onEmptyLayoutClickImpl(view); }
    public static void onReportItemClick(FragmentReportByCategory fragment, AdapterView<?> parent, View view, int position, long id) { fragment.onReportItemClickImpl(parent, view, position, id); }
    public static void onTypeClick(FragmentReportByCategory fragment, View view) { fragment.onTypeClickImpl(view); }
    public static void onPeriodsClick(FragmentReportByCategory fragment, View view) { fragment.onPeriodsClickImpl(view); }
    public static void onGraphClick(FragmentReportByCategory fragment, View view) { fragment.onGraphClickImpl(view); }
    public static void onExportClick(FragmentReportByCategory fragment, View view) { fragment.onExportClickImpl(view); }
    public static void onOrderClick(FragmentReportByCategory fragment, View view) { fragment.onOrderClickImpl(view); }
    public static void onReportDateClick(FragmentReportByCategory fragment, View view) { fragment.onReportDateClickImpl(view); }
    public static void onPeriodSpinnerClick(FragmentReportByCategory fragment, View view) { fragment.onPeriodSpinnerClickImpl(view); }
    public static void onWeeksSpinnerClick(FragmentReportByCategory fragment, View view) { fragment.onWeeksSpinnerClickImpl(view); }
    public static void onYearsSpinnerClick(FragmentReportByCategory fragment, View view) { fragment.onYearsSpinnerClickImpl(view); }
    public static void onBiweeksClick(FragmentReportByCategory fragment, View view) { fragment.onBiweeksClickImpl(view); }
    public static void onYearsSpinnerClickAlt(FragmentReportByCategory fragment, View view) { fragment.onYearsSpinnerClickAltImpl(view); }
    public static void onMonthsSpinnerClick(FragmentReportByCategory fragment, View view) { fragment.onMonthsSpinnerClickImpl(view); }
    public static void onYearsSpinnerClickThird(FragmentReportByCategory fragment, View view) { fragment.onYearsSpinnerClickThirdImpl(view); }
    public static void onYearsAllClick(FragmentReportByCategory fragment, View view) { fragment.onYearsAllClickImpl(view); }
    public static void onBiweekItemSelected(int position, long id, Dialog dialog, View view, AdapterView<?> adapter, TextView spinner, List listBiweek, FragmentReportByCategory fragment) { fragment.onBiweekItemSelectedImpl(spinner, listBiweek, dialog, adapter, view, position, id); }
    public static void onCalendarDateChosen(FragmentReportByCategory fragment, TextView spinner, int type, String date) { fragment.onCalendarDateChosenImpl(spinner, type, date); }
    public static void onDetailItemClick(FragmentReportByCategory fragment, AdapterList adapterList, TextView textView, AdapterView<?> parent, View view, int position, long id) { fragment.onDetailItemClickImpl(adapterList, textView, parent, view, position, id); }
    public static void onDetailExportClick(FragmentReportByCategory fragment, Cursor listCursor, View view) { fragment.onDetailExportClickImpl(listCursor, view); }
    public static void onDetailDialogClose(FragmentReportByCategory fragment, Cursor listCursor, Dialog dialog, View view) { fragment.onDetailDialogCloseImpl(listCursor, dialog, view); }
    public static void onMonthItemSelected(int position, long id, Dialog dialog, View view, AdapterView<?> adapter, TextView spinner, List listMonth, FragmentReportByCategory fragment) { fragment.onMonthItemSelectedImpl(listMonth, spinner, dialog, adapter, view, position, id); }
    public static void onPeriodItemSelected(FragmentReportByCategory fragment, Dialog dialog, AdapterView<?> adapter, View view, int position, long id) { fragment.onPeriodItemSelectedImpl(dialog, adapter, view, position, id); }
    public static void onSelectPeriodStartClick(FragmentReportByCategory fragment, TextView spinner, View view) { fragment.onSelectPeriodStartClickImpl(spinner, view); }
    public static void onSelectPeriodEndClick(FragmentReportByCategory fragment, TextView spinner, View view) { fragment.onSelectPeriodEndClickImpl(spinner, view); }
    public static void onPeriodDialogConfirm(FragmentReportByCategory fragment, Dialog dialog, View view) { fragment.onPeriodDialogConfirmImpl(dialog, view); }
    public static void onPeriodDialogCancel(Dialog dialog, View view) { onPeriodDialogCancelImpl(dialog, view); }
    public static void onMultiSelectConfirm(FragmentReportByCategory fragment, Dialog dialog, View view) { fragment.onMultiSelectConfirmImpl(dialog, view); }
    public static void onMultiSelectItemClick(FragmentReportByCategory fragment, List listAccount, AdapterAccountsSelection adapterAccountSelected, AdapterView<?> parent, View view, int position, long id) { fragment.onMultiSelectItemClickImpl(listAccount, adapterAccountSelected, parent, view, position, id); }
    public static void onAccountPopupItemClick(FragmentReportByCategory fragment, PopupWindow popup, List listAccount, AdapterView<?> parent, View view, int position, long id) { fragment.onAccountPopupItemClickImpl(popup, listAccount, parent, view, position, id); }
    /**
     * runReportUpdate calls createReport and so belongs on the worker thread.
     * runInterstitialUpdate touches views and belongs on the main thread.
     */
    public static void runReportUpdate(FragmentReportByCategory fragment) { fragment.runReportUpdateImpl(); }
    public static void runInterstitialUpdate(FragmentReportByCategory fragment) { fragment.runInterstitialUpdateImpl(); }
    /**
     * sortList uses these two as method references for Collections.sort.
     */
    public static int compareAmountDescending(ModelReportCategory first, ModelReportCategory second) { return compareAmountDescendingImpl(first, second); }
    public static int compareAmountAscending(ModelReportCategory first, ModelReportCategory second) { return compareAmountAscendingImpl(first, second); }

    /**
     * All five checks must pass before views are touched after background work. This keeps a
     * report that finishes after the fragment has left the screen from updating views that no
     * longer exist.
     */
    private boolean isFragmentSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }
}
