/*
 * Builds a trend report of the expenses or the incomes of the selected accounts, one row per
 * period. A period is a month of a year, a month within a chosen range, or a whole year taken from
 * the years found in the data. The settings are read from shared preferences when the view is
 * created and are saved back after each computation. updateOnBackground shows a progress view and
 * has runBackgroundUpdate fill the lists on a worker thread; the result is then posted to
 * onBackgroundUpdateDone on the main thread, which draws it. The isUpdating and isPending flags
 * merge the requests made during a computation into one later run. The account choice is kept as
 * selected flags in the database, the excluded categories in listCategoriesOff, and the labels and
 * amounts in static lists that the graph screen can read.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.MultiItemClickDispatcher;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterReportsSimple;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Trends: the expenses or incomes of the selected accounts period after period (the months of a
 * year, a range of months, or every year), each period with its change against the one before,
 * and per category in the export. The categories taken into account can be chosen.
 */
public class FragmentTrends extends Fragment {

    /**
     * The type and period codes are also list positions: listTypes puts the expense first, and the
     * period codes follow the order of R.array.trends_periods.
     */
    private static final int TYPE_EXPENSE = 0;
    private static final int TYPE_INCOME = 1;
    private static final int PERIOD_MONTHS = 0;
    private static final int PERIOD_RANGE = 1;
    private static final int PERIOD_YEARS = 2;
    private static final int ORDER_ASCENDING = 0;
    private static final int ORDER_DESCENDING = 1;
    /**
     * Stored in preferences under "account_selection" to record how the accounts were last chosen.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    // Read by the graph screen, like the lists of the other reports.
    private static final List<String> listLabels = new ArrayList<>();
    /**
     * Static lists, so they belong to the class and not to one fragment; createReport clears and
     * refills them on the worker thread each time.
     */
    private static final List<Double> listAmounts = new ArrayList<>();

    private final List<ModelReportSimple> listTrends = new ArrayList<>();
    /**
     * One row per period followed by one row per category of that period; getTitle and getDateText
     * give the export its heading.
     */
    private final List<String[]> listCSV = new ArrayList<>();
    private final List<ModelExport> listExport = new ArrayList<>();
    /**
     * Names of the categories left out of every sum; it is emptied whenever the type changes.
     */
    private final List<String> listCategoriesOff = new ArrayList<>();
    private List<String> listTypes;
    private List<String> listPeriods;
    private List<String> listMonths;
    private List<ModelImageText> listCategories;
    private AdapterImageText adapterCategories;
    /**
     * The text view that the year or month dialog writes its choice back to.
     */
    private TextView textSelecting;
    /**
     * Kept because the options listener is given the categories button and not the dialog, so
     * onOptionSelected needs this to close it.
     */
    private Dialog optionsDialog;

    private int type;
    private int period;
    private int order;
    private int year;
    /**
     * Months 1 to 12 that bound the range; onDialogConfirmClick keeps monthStart no greater than
     * monthEnd.
     */
    private int monthStart;
    private int monthEnd;
    /**
     * Working copies used while the range dialog is open, so Cancel leaves monthStart and monthEnd
     * unchanged.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * The sum of the amounts of every period; zero makes updateViews show the empty view.
     */
    private double total;
    /**
     * Both flags are read and written only on the main thread, in updateOnBackground and
     * onBackgroundUpdateDone.
     */
    private boolean isUpdating;
    private boolean isPending;

    private Activity activity;
    private Context context;
    private SharedPreferences preferences;
    private Currency currency;
    private Database database;
    private Functions functions;
    private CustomDialog customDialog;

    private LinearLayout layoutEmpty;
    private LinearLayout layoutProgress;
    private TextView spinnerType;
    private TextView spinnerPeriod;
    private TextView textDate;
    private TextView textTotal;
    private TextView textSelectedAccount;
    private Button buttonCategory;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private ImageButton buttonOrder;
    private ListView listReport;

    public static List<String> getListLabels() {
        return listLabels;
    }

    public static List<Double> getListAmounts() {
        return listAmounts;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trends, container, false);
        currency = new Currency(context);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        Theme theme = new Theme(context, view);

        preferences = functions.getSharedPreferences();
        type = preferences.getInt("trends_type", TYPE_EXPENSE);
        period = preferences.getInt("trends_period", PERIOD_MONTHS);
        order = preferences.getInt("trends_order", ORDER_ASCENDING);
        // With no saved year, the current year is used; the month range defaults to the whole
        // year, 1 to 12.
        year = preferences.getInt("trends_year", functions.getYearInteger(functions.getDate()));
        monthStart = preferences.getInt("trends_month_start", 1);
        monthEnd = preferences.getInt("trends_month_end", 12);

        listTypes = new ArrayList<>();
        listTypes.add(context.getString(R.string.expense));
        listTypes.add(context.getString(R.string.income));
        listPeriods = functions.getListFromResource(R.array.trends_periods);
        listMonths = functions.getListFromResource(R.array.months);

        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        textSelectedAccount = theme.setTextView(R.id.textSelectedAccount);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        theme.setImageView(R.id.imageSadFace);
        theme.setTextView(R.id.textMessage);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        theme.setTextView(R.id.textProgress);
        spinnerType = theme.setSpinner(R.id.spinnerType);
        spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
        textDate = theme.setSpinner(R.id.textDate);
        buttonCategory = theme.setButton(R.id.buttonCategory);
        listReport = theme.setListView(R.id.listReports, 5);
        textTotal = theme.setTotalText(R.id.textTotal);
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        buttonOrder = theme.setImageButton(R.id.buttonOrder);
        ImageButton buttonLeft = theme.setImageButton(R.id.buttonLeft);
        ImageButton buttonRight = theme.setImageButton(R.id.buttonRight);

        spinnerType.setText(listTypes.get(type));
        spinnerPeriod.setText(listPeriods.get(period));
        buttonCategory.setText(R.string.category_all);
        setTextSelectedAccount();

        // The account button belongs to the activity and is shared through a static field, so this
        // fragment takes it over when its view is created. Each listener gets its own index from 0
        // to 9.
        ActivityMain.actionButtonAccount.setOnClickListener(new TrendsButtonClickListener(this, 0));
        spinnerType.setOnClickListener(new TrendsButtonClickListener(this, 1));
        spinnerPeriod.setOnClickListener(new TrendsButtonClickListener(this, 2));
        buttonGraph.setOnClickListener(new TrendsButtonClickListener(this, 3));
        buttonExport.setOnClickListener(new TrendsButtonClickListener(this, 4));
        buttonOrder.setOnClickListener(new TrendsButtonClickListener(this, 5));
        textDate.setOnClickListener(new TrendsButtonClickListener(this, 6));
        layoutEmpty.setOnClickListener(new TrendsButtonClickListener(this, 7));
        buttonLeft.setOnClickListener(new TrendsButtonClickListener(this, 8));
        buttonRight.setOnClickListener(new TrendsButtonClickListener(this, 9));
        buttonCategory.setOnClickListener(v -> showDialogOptions());

        // The first report is computed as soon as the view exists, using the settings just read
        // from preferences.
        updateOnBackground();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context);
    }

    /**
     * Computes the trend on a worker thread; the list is drawn on the main thread afterwards.
     */
    public void updateOnBackground() {
        // A request made while a trend is computed is kept and run once that trend is shown.
        if (isUpdating) {
            isPending = true;
            return;
        }
        // The list and the empty view are hidden while the progress view shows; the date text is
        // updated at once, without waiting for the result.
        isUpdating = true;
        listReport.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);
        textDate.setText(getDateText());
        // A new single-thread executor is made for each computation; index 0 is the worker-side
        // step.
        Executors.newSingleThreadExecutor().execute(new TrendsRunnable(this, 0));
    }

    void runBackgroundUpdate() {
        // createReport runs off the main thread; the drawing step with index 1 is posted to the
        // main looper only after it has finished.
        createReport();
        new Handler(Looper.getMainLooper()).post(new TrendsRunnable(this, 1));
    }

    void onBackgroundUpdateDone() {
        // Without a view there is nothing to draw, but the flags below are still reset so that
        // later requests are not blocked.
        if (isAdded() && getView() != null) {
            updateViews();
        }
        isUpdating = false;
        // Any number of requests made during the computation give one rerun, which uses the
        // settings as they are now; for example, three taps on the arrows give a single new trend.
        if (isPending) {
            isPending = false;
            updateOnBackground();
        }
    }

    /***************************************************************************************************/
    /** Buttons of the screen */

    void onAccountButtonClick(View view) {
        List<ModelAccounts> listAccounts = functions.getListRowAccounts(database);
        PopupWindow popupWindow = customDialog.buildPopupWindow(ActivityMain.toolbar);
        ListView listView = new ListView(context);
        listView.setAdapter(new AdapterAccountsSelection(context, functions.isTablet(), listAccounts));
        // Dispatcher code 23 sends the tapped row to onPopupAccountSelected along with the popup
        // and the list.
        listView.setOnItemClickListener(new MultiItemClickDispatcher(23, this, popupWindow, listAccounts));
        customDialog.displayPopup(popupWindow, ActivityMain.toolbar, listView);
    }

    void onTypeButtonClick(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        functions.createListToChoose(dialog, listTypes.get(type), listTypes)
                .setOnItemClickListener(new TrendsItemClickListener(this, dialog, 1));
    }

    void onPeriodButtonClick(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        functions.createListToChoose(dialog, listPeriods.get(period), listPeriods)
                .setOnItemClickListener(new TrendsItemClickListener(this, dialog, 0));
    }

    void onChartButtonClick(View view) {
        // The title and the report type are stored for the graph screen before it starts, and the
        // points themselves are in the static lists.
        preferences.edit().putString("report_title_graph", getTitle()).apply();
        preferences.edit().putString("report_type_graph", "trends").apply();
        startActivity(new Intent(context, ActivityGraph.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    void onExportButtonClick(View view) {
        new FileShare(context).setFileExcelFromTrends(getTitle(), getDateText(), listCSV, listExport);
    }

    void onOrderButtonClick(View view) {
        order = (order == ORDER_DESCENDING) ? ORDER_ASCENDING : ORDER_DESCENDING;
        updateOnBackground();
    }

    void onDateButtonClick(View view) {
        // The years mode has no date to choose, so the date text does nothing then.
        if (period == PERIOD_RANGE) {
            showDialogRange();
        } else if (period == PERIOD_MONTHS) {
            onSelectYearClick(textDate, view);
        }
    }

    void onEmptyLayoutClick(View view) {
        YoYo.with(Techniques.Swing).duration(1000L).playOn(layoutEmpty);
    }

    void onPreviousClick(View view) {
        // In the years mode the rows come from every year in the data, so changing the year has no
        // effect on them, although it is still saved.
        year--;
        updateOnBackground();
    }

    void onNextClick(View view) {
        year++;
        updateOnBackground();
    }

    /***************************************************************************************************/
    /** Type and period */

    void onTypeItemSelected(Dialog dialog, AdapterView parent, View view, int position, long id) {
        // Position 0 is the expense and 1 is the income, in the order of listTypes.
        type = position;
        spinnerType.setText(listTypes.get(type));
        // The categories of the other type do not apply any more.
        listCategoriesOff.clear();
        buttonCategory.setText(R.string.category_all);
        dialog.dismiss();
        updateOnBackground();
    }

    void onPeriodItemSelected(Dialog dialog, AdapterView parent, View view, int position, long id) {
        dialog.dismiss();
        // The range is not applied here; it becomes the period only when its dialog is confirmed.
        if (position == PERIOD_RANGE) {
            showDialogRange();
        } else {
            period = position;
            spinnerPeriod.setText(listPeriods.get(period));
            updateOnBackground();
        }
    }

    /**
     * Dialog to choose the first and the last month of the range; it applies only on OK.
     */
    private void showDialogRange() {
        rangeStart = monthStart;
        rangeEnd = monthEnd;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        TextView textDate1 = customDialog.setSpinnerDialog(R.id.textDate1);
        TextView textDate2 = customDialog.setSpinnerDialog(R.id.textDate2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // Month numbers 1 to 12 map to positions 0 to 11 of listMonths.
        textDate1.setText(listMonths.get(rangeStart - 1));
        textDate2.setText(listMonths.get(rangeEnd - 1));
        textDate1.setOnClickListener(new TrendsTextClickListener(this, textDate1, 0));
        textDate2.setOnClickListener(new TrendsTextClickListener(this, textDate2, 1));
        buttonOk.setOnClickListener(new TrendsDialogClickListener(this, spinnerPeriod, PERIOD_RANGE, dialog, 0));
        // Cancel receives the period that was current when the dialog opened, so the spinner goes
        // back to that label.
        buttonCancel.setOnClickListener(new TrendsDialogClickListener(this, spinnerPeriod, period, dialog, 1));
    }

    void onSelectPeriodStartClick(TextView textView, View view) {
        showDialogMonths(textView);
    }

    void onSelectPeriodEndClick(TextView textView, View view) {
        showDialogMonths(textView);
    }

    void onSelectYearClick(TextView textView, View view) {
        textSelecting = textView;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // Only the years found in the movements can be chosen, the newest first.
        List<String> listYears = database.getYears("DESC");
        functions.createListToChoose(dialog, String.valueOf(year), listYears)
                .setOnItemClickListener(new TrendsListItemClickListener(this, listYears, dialog, 0));
    }

    private void showDialogMonths(TextView textView) {
        textSelecting = textView;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        functions.createListToChoose(dialog, textView.getText().toString(), listMonths)
                .setOnItemClickListener(new TrendsListItemClickListener(this, listMonths, dialog, 1));
    }

    void onYearItemSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        year = functions.strToInt((String) list.get(position));
        // The new year is written into the date text right away, using the label of the current
        // period.
        textSelecting.setText(getDateText());
        dialog.dismiss();
        updateOnBackground();
    }

    void onMonthItemSelected(List list, Dialog dialog, AdapterView parent, View view, int position, long id) {
        // The first text of the range dialog holds the start, any other the end.
        if (textSelecting.getId() == R.id.textDate1) {
            // Positions 0 to 11 become months 1 to 12; only the working copy changes until OK is
            // pressed.
            rangeStart = position + 1;
        } else {
            rangeEnd = position + 1;
        }
        textSelecting.setText((String) list.get(position));
        dialog.dismiss();
    }

    void onDialogConfirmClick(TextView textView, int position, Dialog dialog, View view) {
        // A range that ends before it starts is read the other way round.
        monthStart = Math.min(rangeStart, rangeEnd);
        monthEnd = Math.max(rangeStart, rangeEnd);
        // The position passed here is always PERIOD_RANGE, from the OK button set up in
        // showDialogRange.
        period = position;
        textView.setText(listPeriods.get(period));
        dialog.dismiss();
        updateOnBackground();
    }

    void onDialogCancelClick(TextView textView, int position, Dialog dialog, View view) {
        textView.setText(listPeriods.get(position));
        dialog.dismiss();
    }

    static void dismissPeriodDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /***************************************************************************************************/
    /** Accounts */

    public void onPopupAccountSelected(PopupWindow popupWindow, List listAccounts, AdapterView parent, View view, int position, long id) {
        popupWindow.dismiss();
        // As in the other reports, the last two rows are "all accounts" and "several accounts".
        if (position == listAccounts.size() - 1) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            onAccountsChanged();
        } else if (position == listAccounts.size() - 2) {
            saveAccountSelection(SELECTION_MULTIPLE);
            showDialogAccounts();
        } else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            // A single account is chosen by clearing every selected flag and then setting only its
            // own flag.
            database.unSelectAllAccounts();
            database.selectAccount(((ModelAccounts) listAccounts.get(position)).getAccount());
            onAccountsChanged();
        }
    }

    private void showDialogAccounts() {
        // Dispatcher code 22 sends each tap to onAccountItemSelected with this list and its
        // adapter.
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildList(R.layout.dialog_list_accounts);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, functions.isTablet(), listAccounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MultiItemClickDispatcher(22, this, listAccounts, adapter));
        // Each tap is saved at once, so the report is computed again when the dialog closes.
        dialog.setOnDismissListener(d -> onAccountsChanged());
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new DialogActionClickListener(dialog, 4));
    }

    public void onAccountItemSelected(List listAccounts, AdapterAccountsSelection adapter, AdapterView parent, View view, int position, long id) {
        ModelAccounts account = (ModelAccounts) listAccounts.get(position);
        if (account.isSelected()) {
            // The database flag and the model mark are flipped together, so the list matches what
            // the queries will read.
            database.unSelectAccount(account.getAccount());
        } else {
            database.selectAccount(account.getAccount());
        }
        account.setSelected(!account.isSelected());
        adapter.notifyDataSetChanged();
    }

    static void dismissAccountsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onAccountsChanged() {
        // The Currency is created again after the account choice changes, before the list and the
        // total are formatted with it.
        currency = new Currency(context);
        setTextSelectedAccount();
        updateOnBackground();
    }

    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

    private void setTextSelectedAccount() {
        String accountNames = functions.getSelectedAccounts(database);
        // The name is cut at the maximum length and "..." is added; because of the >= test, a name
        // of exactly that length also gets "...".
        if (accountNames.length() >= functions.getMaxLength()) {
            accountNames = accountNames.substring(0, functions.getMaxLength()) + "...";
        }
        textSelectedAccount.setText(accountNames);
    }

    /***************************************************************************************************/
    /** Categories */

    /**
     * Options of the categories button: every category, or a choice of them.
     */
    private void showDialogOptions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.category_all));
        list.add(context.getString(R.string.trends_choose_categories));
        functions.createListToChoose(dialog, buttonCategory.getText().toString(), list)
                .setOnItemClickListener(new MultiFragmentItemClickListener(5, this, buttonCategory));
        optionsDialog = dialog;
    }

    void onOptionSelected(Button button, AdapterView parent, View view, int position, long id) {
        optionsDialog.dismiss();
        if (position == 0) {
            // Choosing "all" clears the exclusions and recomputes at once, without opening the
            // list of categories.
            listCategoriesOff.clear();
            button.setText(R.string.category_all);
            updateOnBackground();
        } else {
            showDialogCategories();
        }
    }

    private void showDialogCategories() {
        listCategories = new ArrayList<>();
        // The categories offered are those of the current type in every movement, whatever the
        // period or accounts; each one is checked unless it is excluded.
        for (String category : getCategories()) {
            ModelImageText model = new ModelImageText(category, R.drawable.cat_all);
            model.setChecked(!listCategoriesOff.contains(category));
            listCategories.add(model);
        }
        Dialog dialog = customDialog.buildList(R.layout.dialog_trends_categories);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        adapterCategories = new AdapterImageText(context, functions.isTablet(), listCategories, true);
        listView.setAdapter(adapterCategories);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            ModelImageText model = listCategories.get(position);
            model.setChecked(!model.isChecked());
            adapterCategories.notifyDataSetChanged();
        });
        // The select-all and select-none buttons work on a copy of the list, while OK reads
        // listCategories; both hold the same model objects, so both see the same checks.
        ArrayList<ModelImageText> entries = new ArrayList<>(listCategories);
        customDialog.setButtonDialog(R.id.buttonYes).setOnClickListener(new TrendsListClickListener(this, entries, 0));
        customDialog.setButtonDialog(R.id.buttonNo).setOnClickListener(new TrendsListClickListener(this, entries, 1));
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(new TrendsClickListener(this, dialog, 0));
        // Cancel only closes the dialog: listCategoriesOff keeps its old content, and the checks
        // made in the dialog are rebuilt from it the next time it opens.
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(new TrendsClickListener(this, dialog, 1));
        customDialog.setButtonDialog(R.id.buttonReset).setOnClickListener(new TrendsClickListener(this, dialog, 2));
    }

    void onSelectAllClick(List entries, View view) {
        setChecked(entries, true);
    }

    void onSelectNoneClick(List entries, View view) {
        setChecked(entries, false);
    }

    private void setChecked(List entries, boolean checked) {
        for (Object entry : entries) {
            ((ModelImageText) entry).setChecked(checked);
        }
        adapterCategories.notifyDataSetChanged();
    }

    void onDialogAcceptClick(Dialog dialog, View view) {
        // For example, with 5 categories and 2 of them unchecked, the two are excluded and the
        // button reads the trends_categories text for 3.
        listCategoriesOff.clear();
        int shown = 0;
        for (ModelImageText model : listCategories) {
            if (model.isChecked()) {
                shown++;
            } else {
                listCategoriesOff.add(model.getText());
            }
        }
        String text = listCategoriesOff.isEmpty() ? context.getString(R.string.category_all)
                : context.getString(R.string.trends_categories, shown);
        buttonCategory.setText(text);
        dialog.dismiss();
        updateOnBackground();
    }

    void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void onDialogResetClick(Dialog dialog, View view) {
        // Every category is checked and the choice is applied, which clears the exclusions and
        // recomputes the report.
        setChecked(listCategories, true);
        onDialogAcceptClick(dialog, view);
    }

    static void dismissCategoriesDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /***************************************************************************************************/
    /** Calculation */

    private void createReport() {
        // Every list, the static ones included, is cleared before it is filled, so a report never
        // mixes rows from the one before.
        listTrends.clear();
        listCSV.clear();
        listExport.clear();
        listLabels.clear();
        listAmounts.clear();
        total = 0;

        // Each period is described by its label and the values of year and month (0 = whole year).
        List<String> labels = new ArrayList<>();
        List<int[]> periods = new ArrayList<>();
        // In the years mode each year found gets month 0, which getSumsByCategory takes as the
        // whole year.
        if (period == PERIOD_YEARS) {
            for (String y : database.getYears("ASC")) {
                labels.add(y);
                periods.add(new int[]{functions.strToInt(y), 0});
            }
        } else {
            // For the months mode, the periods are months 1 to 12 of year; for a range of 3 to 5
            // they are months 3, 4 and 5 of that year.
            int first = (period == PERIOD_RANGE) ? monthStart : 1;
            int last = (period == PERIOD_RANGE) ? monthEnd : 12;
            for (int m = first; m <= last; m++) {
                labels.add(listMonths.get(m - 1));
                periods.add(new int[]{year, m});
            }
        }

        // Incomes are stored with the sign "+" and any other type reads "-".
        String sign = (type == TYPE_INCOME) ? "+" : "-";
        double previous = 0;
        for (int i = 0; i < periods.size(); i++) {
            Map<String, Double> sums = getSumsByCategory(sign, periods.get(i)[0], periods.get(i)[1]);
            double amount = 0;
            for (double value : sums.values()) {
                amount += value;
            }
            // The change is measured against the period before; the first period has none.
            String change = (i == 0 || previous == 0) ? ""
                    : String.format(Locale.getDefault(), "%+.1f %%", (amount - previous) * 100 / previous);
            listTrends.add(new ModelReportSimple(labels.get(i), labels.get(i), String.valueOf(i), sign, amount, change, "", ""));
            listLabels.add(labels.get(i));
            listAmounts.add(amount);
            listCSV.add(new String[]{labels.get(i), "", currency.format(amount)});
            // The number i + 1 is given to the period row and to each of its category rows, which
            // ties them together in the export.
            listExport.add(new ModelExport(i + 1, labels.get(i), amount));
            for (Map.Entry<String, Double> entry : sums.entrySet()) {
                listCSV.add(new String[]{"", entry.getKey(), currency.format(entry.getValue())});
                listExport.add(new ModelExport(i + 1, "", entry.getKey(), entry.getValue()));
            }
            total += amount;
            previous = amount;
        }
        if (order == ORDER_DESCENDING) {
            // Only the rows on screen are reversed; the graph lists and the export keep their
            // order from oldest to newest.
            Collections.reverse(listTrends);
        }

        // The settings are saved after each computation, so the next creation of the view starts
        // from them.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("trends_type", type);
        editor.putInt("trends_period", period);
        editor.putInt("trends_order", order);
        editor.putInt("trends_year", year);
        editor.putInt("trends_month_start", monthStart);
        editor.putInt("trends_month_end", monthEnd);
        editor.apply();
    }

    /**
     * Sums of one period per category, over the selected accounts. An amount in a currency other
     * than the app's is converted with the rate of its account, as in the other reports.
     */
    private Map<String, Double> getSumsByCategory(String sign, int year, int month) {
        List<String> args = new ArrayList<>();
        args.add(database.getISOCode());
        args.add(sign);
        args.add(String.valueOf(year));
        // The amount is multiplied by the rate of its account only when that account has a
        // currency code other than the app's one and a positive rate; any other amount is summed
        // as it is.
        String sql = "SELECT m.category, SUM(CASE WHEN a.iso_code <> ? AND a.iso_code <> '' AND a.rate > 0"
                + " THEN m.amount * a.rate ELSE m.amount END) FROM table_movements m"
                + " JOIN table_accounts a ON a.account = m.account"
                + " WHERE a.selected = 1 AND m.sign = ? AND m.year = ?";
        // A month of 0 leaves out the month condition, so the whole year is summed; the arguments
        // are added in the same order as their placeholders.
        if (month > 0) {
            sql += " AND m.month = ?";
            args.add(String.valueOf(month));
        }
        // The clause from getSqlTransfer is added before the grouping, and the LinkedHashMap keeps
        // the alphabetical order given by ORDER BY.
        sql += " " + functions.getSqlTransfer("transfers_reports_by_category") + " GROUP BY m.category ORDER BY m.category";
        Map<String, Double> sums = new LinkedHashMap<>();
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            // Excluded categories are dropped from the rows read, not in the SQL, so they count
            // neither in the period total nor in the export.
            if (!listCategoriesOff.contains(cursor.getString(0))) {
                sums.put(cursor.getString(0), cursor.getDouble(1));
            }
        }
        cursor.close();
        return sums;
    }

    private List<String> getCategories() {
        List<String> list = new ArrayList<>();
        String sign = (type == TYPE_INCOME) ? "+" : "-";
        // The categories come from every account and every period with this sign, so the dialog
        // can offer one that has no amount in the current view.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT DISTINCT category FROM table_movements WHERE sign = ? ORDER BY category", new String[]{sign});
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    private void updateViews() {
        layoutProgress.setVisibility(View.GONE);
        // A report is shown as empty when the sum of its periods is zero.
        boolean isEmpty = total == 0;
        listReport.setAdapter(new AdapterReportsSimple(context, currency, listTrends, Gravity.START));
        listReport.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The graph and export buttons are made INVISIBLE rather than GONE, so they keep their
        // space in the layout.
        buttonGraph.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        buttonExport.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        buttonOrder.setImageResource(order == ORDER_DESCENDING ? R.drawable.order_descending : R.drawable.order_ascending);
        textTotal.setText(currency.format(total));
    }

    private String getTitle() {
        return context.getString(R.string.trend) + " - " + spinnerType.getText() + ", " + getDateText();
    }

    private String getDateText() {
        switch (period) {
            case PERIOD_YEARS:
                return context.getString(R.string.year_all);
            case PERIOD_RANGE:
                // For example, monthStart 3 and monthEnd 10 give the labels at positions 2 and 9
                // of listMonths, followed by the year.
                return listMonths.get(monthStart - 1) + " - " + listMonths.get(monthEnd - 1) + ", " + year;
            default:
                return String.valueOf(year);
        }
    }
}
