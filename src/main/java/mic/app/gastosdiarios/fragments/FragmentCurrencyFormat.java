/*
 * Lets the user choose how money amounts look and manage the list of currencies. The display
 * settings (separator style, symbol side, decimal count, and whether the symbol and ISO code show)
 * are held in fields loaded from SharedPreferences in onCreateView. Each handler changes one
 * setting, then calls updateSample, which rebuilds the preview of 6785 and writes every setting
 * back. Currency rows come from a database cursor shared with the list adapter. A tap stores the
 * row id in pointer and moves the cursor to that row; a popup then routes to edit, delete or
 * apply, which read that row and reload the cursor through updateAdapter. The host activity must
 * be an ActivityCurrencyFormat, which supplies the add action.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.adapters.AdapterCurrenciesCursor;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.adapters.UiHelper;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

@SuppressLint("UseSwitchCompatOrMaterialCode")
public class FragmentCurrencyFormat extends Fragment {

    /**
     * Positions in the action popup built by showListActions. The order of the items added there
     * must match these values, because handleListAction switches on the tapped position.
     */
    private static final int CURRENCY_EDIT = 0;
    private static final int CURRENCY_DELETE = 1;
    private static final int CURRENCY_APPLY = 2;

    /**
     * Saved as currency_gravity. Left puts the symbol and ISO code before the amount in the
     * sample, and right puts them after it.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;

    private Context context;
    private Activity activity;
    private Functions functions;
    private Database database;
    /**
     * Shared with the adapter and replaced by updateAdapter. Its current row is the one that edit,
     * delete and apply read, so it must be positioned before any of them runs.
     */
    private Cursor cursor;
    private SharedPreferences preferences;
    private Theme theme;
    private CustomDialog customDialog;

    private TextView textFormat1;
    private TextView textFormat2;
    private TextView textLeft;
    private TextView textRight;
    private TextView spinnerDecimals;
    private AdapterCurrenciesCursor adapter;
    private TextView textSample;

    private String isoCode;
    private String symbol;
    private int decimals;
    private boolean isVisibleSymbol;
    private boolean isVisibleIsoCode;
    private int gravity;
    /**
     * 0 or 1. Format 1 swaps the grouping and decimal characters that format 0 uses.
     */
    private int format;
    /**
     * Database _id of the last tapped row. delete uses it, and so does saveCurrency when editing.
     * Nothing resets it after use.
     */
    private int pointer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. activity is used only to build the action
        // popup's adapter.
        activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_currency_format, viewGroup, false);

        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        database = new Database(context);
        theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);

        // First-run defaults: symbol and ISO code hidden, left side, format 0 and two decimals.
        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
        gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        format = preferences.getInt("currency_format", 0);
        decimals = preferences.getInt("decimals_number", 2);

        // The instance is discarded, so only its constructor's work matters. It runs before the
        // selected ISO code is read.
        new AddNewCurrencies(context);

        isoCode = database.getISOCode();
        symbol = database.getSymbol();

        // When no currency is selected yet, USD is stored as the current code in the database. The
        // matching symbol is set only in memory.
        if(isoCode.isEmpty()){
            isoCode = "USD";
            symbol = "$";

            database.unSelectAllCurrencies();
            database.setISOCode(isoCode);
        }

        textSample = theme.setTextView(R.id.textSample);
        textSample.setTextColor(theme.getAccentColor());
        // Must come after textSample is bound. It also saves the just-loaded settings back to
        // preferences.
        updateSample();

        LinearLayout layoutFormat = view.findViewById(R.id.layoutFormat);
        layoutFormat.setBackgroundResource(theme.getButtonBorderResource());

        textFormat1 = theme.setSelector(view, R.id.textFormat1);
        textFormat2 = theme.setSelector(view, R.id.textFormat2);

        LinearLayout layoutDirection = view.findViewById(R.id.layoutDirection);
        layoutDirection.setBackgroundResource(theme.getButtonBorderResource());

        textLeft = theme.setSelector(view, R.id.textLeft);
        textRight = theme.setSelector(view, R.id.textRight);

        List<String> gravityArray = functions.getListFromResource(R.array.gravities);
        textLeft.setText(gravityArray.get(0));
        textRight.setText(gravityArray.get(1));

        // Needs both selector pairs bound, so it follows their setup.
        updateSelectors();

        theme.setTextView(R.id.textDecimals);
        spinnerDecimals = theme.setSpinner(R.id.spinnerDecimals);
        spinnerDecimals.setText(String.valueOf(decimals));

        Switch switchSymbol = theme.setSwitch(R.id.switchSymbol);
        Switch switchIsoCode = theme.setSwitch(R.id.switchIsoCode);

        switchSymbol.setChecked(isVisibleSymbol);
        switchIsoCode.setChecked(isVisibleIsoCode);

        textFormat1.setOnClickListener(v -> setFormatOne(v));
        textFormat2.setOnClickListener(v -> setFormatTwo(v));
        textLeft.setOnClickListener(v -> setGravityLeft(v));
        textRight.setOnClickListener(v -> setGravityRight(v));

        spinnerDecimals.setOnClickListener(v -> showListDecimals(v));

        switchSymbol.setOnCheckedChangeListener((compoundButton, isChecked) -> setSymbolVisible(compoundButton, isChecked));

        switchIsoCode.setOnCheckedChangeListener((compoundButton, isChecked) -> setIsoCodeVisible(compoundButton, isChecked));

        ListView listView = theme.setListView(R.id.listCurrencies);
        cursor = getCursor();
        adapter = new AdapterCurrenciesCursor(context, cursor, database);
        listView.setAdapter(adapter);
        // The scroll is posted for later, so it runs after the list has been laid out with the
        // cursor's rows.
        scrollListCurrencies(listView);
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> handleCurrencyItemClick(adapterView, itemView, position, id));

        //Añadir currency
        ((ActivityCurrencyFormat) requireActivity()).setAddListener(() -> createNewCurrency());

        return view;
    }

    /**
     * Each selector handler sets one value, repaints both selector pairs and refreshes the sample,
     * which also saves the change. The View argument is not used.
     */
    void setFormatOne(View v){
        format = 0;
        updateSelectors();
        updateSample();
    }

    void setFormatTwo(View v){
        format = 1;
        updateSelectors();
        updateSample();
    }

    void setGravityLeft(View v){
        gravity = GRAVITY_LEFT;
        updateSelectors();
        updateSample();
    }

    void setGravityRight(View v){
        gravity = GRAVITY_RIGHT;
        updateSelectors();
        updateSample();
    }

    /**
     * Switch handlers only flip the flag and refresh the sample. Saving happens inside
     * updateSample.
     */
    void setSymbolVisible(CompoundButton compoundButton, boolean isChecked){
        isVisibleSymbol = isChecked;
        updateSample();
    }

    void setIsoCodeVisible(CompoundButton compoundButton, boolean isChecked){
        isVisibleIsoCode = isChecked;
        updateSample();
    }

    //region FUNCIONES
    private String getDecimals(int number){
        // Builds number+1 zeros, or two zeros when number is 0; for example, 2 gives 000. The
        // extra digit never shows, because updateSample then caps the fraction digits at decimals,
        // and that also lowers the minimum that the pattern set.
        StringBuilder decimals = new StringBuilder();
        for(int i = 0; i <= number; i++){
            decimals.append("0");
        }
        if(number == 0){
            decimals = new StringBuilder("00");
        }
        return decimals.toString();
    }

    private Cursor getCursor(){
        // All columns of table_currencies, ordered by iso_code. List positions follow this order.
        return database.getCursorOrder("table_currencies", "*", "iso_code");
    }

    public void handleCurrencyItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter is cursor based, so id is the row's _id and not its list position. Edit,
        // delete and save all work on the row it names. The cursor goes to that row too, because
        // edit, delete and apply read their values from it.
        pointer = (int) id;
        cursor.moveToPosition(position);
        showListActions(view);
    }

    private void scrollToSelectedItem(ListView listView){
        // Walks every row and scrolls to each row marked selected. It leaves the cursor past the
        // last row, which is why an item click moves the cursor before anything reads it.
        if(cursor.moveToFirst()){
            do{
                if(database.getBoolean(cursor, "selected")){
                    listView.smoothScrollToPosition(cursor.getPosition());
                }
            }while(cursor.moveToNext());
        }
    }
    //endregion

    private void createNewCurrency() {
        // With createNew true, saveCurrency writes with id 0 and checks the ISO code against every
        // row.
        showDialogEdit(true);
    }

    public void confirmDeleteCurrency(Dialog dialog, View viewCurrency, View buttonView) {
        // The confirm dialog closes first. The row view is still animated by delete.
        dialog.dismiss();
        delete(viewCurrency);
    }

    public void confirmUpdateAccounts(String isoCode, Dialog dialog) {
        updateCurrencyAccounts(isoCode, dialog);
    }

    public void handleListAction(View view, Dialog dialog, AdapterView<?> adapterView, View itemView, int position, long id) {
        // Position follows the order of the popup list.
        switch (position) {
            case CURRENCY_EDIT:
                showDialogEdit(false);
                break;
            case CURRENCY_DELETE:
                showDialogDelete(view);
                break;
            case CURRENCY_APPLY:
                applyCurrency();
                break;
        }
        // The popup closes after any choice. Edit and delete open their own dialogs, and apply
        // opens the accounts dialog.
        dialog.dismiss();
    }

    void handleDecimalsSelected(Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
        // Positions map to the values listed in showListDecimals: 0 gives 0, and 1 through 5 give
        // 2 through 6, so one decimal cannot be chosen. An unmatched position keeps the old value.
        switch (position) {
            case 0:
                decimals = 0;
                break;
            case 1:
                decimals = 2;
                break;
            case 2:
                decimals = 3;
                break;
            case 3:
                decimals = 4;
                break;
            case 4:
                decimals = 5;
                break;
            case 5:
                decimals = 6;
                break;
        }

        spinnerDecimals.setText(String.valueOf(decimals));
        updateSample();
        dialog.dismiss();
    }

    private void saveCurrency(boolean isNew, EditText editISOCode, EditText editSymbol, Dialog dialog) {
        String newISOCode = editISOCode.getText().toString().trim();
        String newSymbol = editSymbol.getText().toString().trim();

        // Checks run in order and stop at the first failure, leaving the edit dialog open. The
        // order is empty code, empty symbol, a code that is not exactly three characters, then a
        // duplicate code. For example, US passes the first two checks and fails the length check.
        if (newISOCode.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_43, "", R.layout.dialog_attention);
            return;
        }
        if (newSymbol.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_44, "", R.layout.dialog_attention);
            return;
        }
        if (newISOCode.length() != 3) {
            customDialog.showDialog(R.string.message_attention_49, "", R.layout.dialog_attention);
            return;
        }
        if (isNew) {
            if (database.existISOCode(newISOCode)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "", R.layout.dialog_attention);
                return;
            }
        } else {
            // When editing, the duplicate check is also given the edited row's id.
            if (database.existISOCode(newISOCode, pointer)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "", R.layout.dialog_attention);
                return;
            }
        }

        // 0 for a new row; otherwise the row being edited.
        int id = isNew ? 0 : pointer;
        database.writeCurrency(id, newISOCode, newSymbol, "");
        // Reloads the cursor so that the list shows the saved row, and replaces the field with the
        // new cursor.
        updateAdapter();
        dialog.dismiss();
    }

    private void savePreferences(){
        // Writes all five settings together. apply saves in the background.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("decimals_number", decimals);
        editor.putBoolean("symbol_visible", isVisibleSymbol);
        editor.putBoolean("iso_code_visible", isVisibleIsoCode);
        editor.putInt("currency_gravity", gravity);
        editor.putInt("currency_format", format);
        editor.apply();
    }

    private void scrollListCurrencies(ListView listView) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Waits 200 ms on the main thread, then scrolls to the selected currency.
        handler.postDelayed(() -> scrollToSelectedItem(listView), 200);
    }

    //region DIALOGOS
    private void showDialogDelete(View viewCurrency){
        // The currency marked selected cannot be deleted; a notice is shown instead.
        if(database.getBoolean(cursor, "selected")){
            customDialog.showDialog(R.string.message_attention_45, "", R.layout.dialog_attention);
            return;
        }

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);

        buttonOk.setOnClickListener(v -> confirmDeleteCurrency(dialog, viewCurrency, v));
        UiHelper.bindDialogListener(dialog, 1, buttonCancel);
    }

    private void showDialogEdit(boolean createNew){
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_currency, true);

        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        titleDialog.setText(createNew ? R.string.currency_new : R.string.currency_edit);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        EditText editISOCode = customDialog.setEditDialog(R.id.editISOCode);
        // AllCaps upper-cases letters as they are typed, so saveCurrency reads an upper-case code.
        editISOCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        EditText editSymbol = customDialog.setEditDialog(R.id.editSymbol);
        View buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if(createNew){
            editISOCode.setText("");
            editSymbol.setText("");
        } else {
            // Prefilled from the cursor row chosen by handleCurrencyItemClick.
            editISOCode.setText(database.getString(cursor, "iso_code"));
            editSymbol.setText(database.getString(cursor, "symbol"));
        }

        buttonSave.setOnClickListener(v -> saveCurrency(createNew, editISOCode, editSymbol, dialog));
        buttonCancel.setOnClickListener(new FragmentDialogDismissClickListener(dialog, 2));
    }

    private void showDialogUpdateAccounts(String isoCode){
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_17);

        // Only on confirm is the chosen code pushed to accounts, through updateCurrencyAccounts.
        buttonOk.setOnClickListener(v -> confirmUpdateAccounts(isoCode, dialog));
        UiHelper.bindDialogListener(dialog, 3, buttonCancel);
    }

    private void showListActions(View view){
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);

        ArrayList<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.select_currency));

        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterImageText(activity, functions.isTablet(), list, true));
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> handleListAction(view, dialog, adapterView, itemView, position, id));

        customDialog.setPositionChange(dialog, view);
    }

    void showListDecimals(View view){
        Dialog dialog = customDialog.buildPopupDialog(R.layout.dialog_listview);

        ArrayList<ModelSimpleText> list = new ArrayList<>();
        // The second argument marks the current value. The order of the entries must match
        // handleDecimalsSelected.
        list.add(new ModelSimpleText("0", decimals == 0));
        list.add(new ModelSimpleText("2", decimals == 2));
        list.add(new ModelSimpleText("3", decimals == 3));
        list.add(new ModelSimpleText("4", decimals == 4));
        list.add(new ModelSimpleText("5", decimals == 5));
        list.add(new ModelSimpleText("6", decimals == 6));

        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, list));
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> handleDecimalsSelected(dialog, adapterView, itemView, position, id));

        customDialog.setPositionChange(dialog, view);
    }

    private void updateAdapter(){
        // Requeries the table so that additions, edits, deletions and selection changes appear.
        // Later cursor reads use this new cursor.
        cursor = getCursor();
        adapter.changeCursor(cursor);
    }


    private void updateCurrencyAccounts(String isoCode, Dialog dialog){
        // Applies the code to accounts in the database, then confirms with a long toast before
        // closing the dialog.
        database.updateCurrencyAccounts(isoCode);
        Toast.makeText(context, R.string.message_toast_01, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
    //endregion

    private void updateSample(){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Format 0 uses these two character codes for grouping and decimal, and format 1 swaps
        // them.
        int groupingChar = 44;
        int decimalChar = 46;
        if(format == 1){
            groupingChar = 46;
            decimalChar = 44;
        }

        // For example, decimals 2 gives the pattern #,##0.000. With the symbol on, ¤ stands for
        // the symbol and goes before the number with a space for left, or after it for right.
        String pattern = "#,##0." + getDecimals(decimals);

        if (isVisibleSymbol) {
            symbols.setCurrencySymbol(symbol);
            if(gravity == GRAVITY_RIGHT){
                pattern = "#,##0." + getDecimals(decimals) + " \u00A4";
            }else{
                pattern = "\u00A4" + " #,##0." + getDecimals(decimals);
            }
        }

        symbols.setGroupingSeparator((char) groupingChar);
        symbols.setDecimalSeparator((char) decimalChar);
        symbols.setMonetaryDecimalSeparator((char) decimalChar);

        DecimalFormat formatter = new DecimalFormat(pattern, symbols);
        // Caps the fraction digits at decimals. This also lowers the minimum set by the pattern's
        // zeros, so 2 shows two digits and 0 shows none.
        formatter.setMaximumFractionDigits(Math.max(decimals, 0));

        // Example with decimals 2 and both symbol and ISO code on. Right gives 6785 grouped with
        // two decimals, a space, the symbol, a space and the ISO code. Left gives the ISO code, a
        // space, the symbol, a space and then the number.
        String sample = formatter.format(6785.0);
        if (isVisibleIsoCode) {
            if(gravity == GRAVITY_RIGHT){
                sample = formatter.format(6785.0) + " " + isoCode;
            }else{
                sample = isoCode + " " + formatter.format(6785.0);
            }
        }

        textSample.setText(sample);
        // Saves on every preview change, including the first call from onCreateView.
        savePreferences();
    }

    private void updateSelectors(){
        // The selected option gets the filled background and white text. The other gets no
        // background and the theme text color.
        int selectorResourceMain = theme.getButtonFilledResource();
        int textColorSelected = context.getResources().getColor(R.color.white);
        int textColorNormal = theme.getTextColor();

        if(format == 0){
            textFormat1.setBackgroundResource(selectorResourceMain);
            textFormat1.setTextColor(textColorSelected);
            textFormat2.setBackgroundResource(0);
            textFormat2.setTextColor(textColorNormal);
        }else{
            textFormat1.setBackgroundResource(0);
            textFormat1.setTextColor(textColorNormal);
            textFormat2.setBackgroundResource(selectorResourceMain);
            textFormat2.setTextColor(textColorSelected);
        }

        if(gravity == GRAVITY_LEFT){
            textLeft.setBackgroundResource(selectorResourceMain);
            textLeft.setTextColor(textColorSelected);
            textRight.setBackgroundResource(0);
            textRight.setTextColor(textColorNormal);
        }else{
            textLeft.setBackgroundResource(0);
            textLeft.setTextColor(textColorNormal);
            textRight.setBackgroundResource(selectorResourceMain);
            textRight.setTextColor(textColorSelected);
        }
    }

    private void applyCurrency() {
        // Read before updateAdapter replaces the cursor. After the replacement, this row would no
        // longer be current.
        isoCode = database.getString(cursor, "iso_code");
        symbol = database.getString(cursor, "symbol");

        // Clears every selected flag, then stores this code, so the previous currency no longer
        // shows as selected.
        database.unSelectAllCurrencies();
        database.setISOCode(isoCode);

        // This dialog only asks about accounts. The currency is already stored whether or not the
        // user confirms.
        showDialogUpdateAccounts(isoCode);

        updateAdapter();
        // Refreshes the preview with the new symbol and code, and saves the settings again.
        updateSample();
    }

    private void delete(View viewCurrency) {
        // Deletes by pointer, which is the _id of the tapped row.
        database.delete("table_currencies", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);
        viewCurrency.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete));

        Handler handler = new Handler(Looper.getMainLooper());
        // The list reloads after the animation delay, so the row finishes its delete animation
        // before it disappears.
        handler.postDelayed(this::updateAdapter, functions.getAnimationDelay());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor updateAdapter last stored.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on each resume; the instance is not kept.
        new SetAnalytics(context);
    }
}
