/*
 * Hosts the settings screen: a list of options whose taps open dialogs or other screens, with each
 * choice written straight into the app's shared preferences. A tap goes from the recycler view to
 * select(), which maps the adapter's index to one option method. Most dialogs read their stored
 * values, mark the matching controls, and only then attach listeners, so showing a dialog never
 * writes anything by itself. Theme and floating-button changes are also passed to the host
 * activity through the two interfaces at the end, which onAttach requires it to implement. Work
 * fields such as the notification time and the password flags are shared between a dialog and its
 * handlers while it is open.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDailyExpenses4;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityDropboxSettings;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.adapters.AdapterLanguages;
import mic.app.gastosdiarios.adapters.AdapterSettings;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * SETTINGS FRAGMENT
 * It is fragment with the settings that the app offers
 */

public class FragmentSettings extends Fragment {

    /**
     * Stored values of the "floating_button" preference. The floating-button dialog maps each one
     * to a radio button and a preview image, and defaults to SIMPLE when nothing is saved.
     */
    private final static int FLOATING_BUTTON_HIDE = 0;
    private final static int FLOATING_BUTTON_SIMPLE = 1;
    private final static int FLOATING_BUTTON_MENU = 2;

    /**
     * Stored values of the "button_save" preference, written by saveButtonMode. DOWN is the
     * default read by the floating-button dialog.
     */
    private final static int BUTTON_SAVE_TOP = 0;
    private final static int BUTTON_SAVE_DOWN = 1;
    private final static int BUTTON_SAVE_BOTH = 2;

    /**
     * Both fields point to the same attached host: context for resources and services, activity
     * for views, layout inflation and transition animations.
     */
    private Context context;
    private Activity activity;
    private Functions functions;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private SetAnalytics analytics;
    private Theme theme;
    private RecyclerView recyclerView;
    private SharedPreferences preferences;
    /**
     * The sixteen colour buttons are looked up again each time the colour dialog opens. getTheme
     * and disableButton work on these fields, so they only hold valid views while that dialog is
     * being built.
     */
    private ImageButton buttonLightBlack, buttonLightBlue, buttonLightGreen, buttonLightPink,
            buttonLightPurple, buttonLightRed, buttonLightWhite, buttonLightYellow;
    private ImageButton buttonDarkBlack, buttonDarkBlue, buttonDarkGreen, buttonDarkPink,
            buttonDarkPurple, buttonDarkRed, buttonDarkWhite, buttonDarkYellow;
    private AdapterSettings adapter;

    /**
     * The host activity cast to each interface in onAttach. setTheme and confirmFloatingButton
     * call these, so both must be set before any dialog runs.
     */
    private OnChangeThemeListener listenerTheme;
    private OnFloatingButtonListener listenerFloatingButton;

    /**
     * Working copy of the notification time while its dialog is open. The arrow handlers wrap
     * these within 0 to 23 and 0 to 59, and they are only stored when Save is pressed.
     */
    private int notificationHours;
    private int notificationMinutes;
    /**
     * Text the user picked from the list of strings to translate. It is reset to null each time
     * the translation dialog opens, so sending is refused until a string is chosen again.
     */
    private String originalString;

    /**
     * Per-dialog state. The notification switch sets isNotificationEnabled, and the password
     * selector and biometric check change the two password flags; savePassword and
     * saveNotification read them.
     */
    private boolean isNotificationEnabled;
    private boolean isPasswordEnabled;
    private boolean isPasswordBiometric;

    /**
     * Stores the host as both context and activity, then checks that it implements the two
     * listener interfaces. The casts happen here so that a host missing either one fails when the
     * fragment attaches, not later when the user picks a theme.
     */
    @Override
    public void onAttach(@NonNull Context contextAttached) {
        super.onAttach(contextAttached);
        this.activity = (Activity) contextAttached;
        this.context = contextAttached;

        // A failed cast is thrown again as a ClassCastException whose message is the activity's
        // toString, which names the host that is missing an interface.
        try {
            listenerTheme = (OnChangeThemeListener) activity;
            listenerFloatingButton = (OnFloatingButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    /**
     * Builds the helpers and the settings list. Functions must exist before preferences, because
     * the preferences object is obtained from it. Theme is bound to this fragment's view so the
     * later calls can style the views inside it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);
        theme = new Theme(context, view);
        preferences = functions.getSharedPreferences();
        theme.setLayoutMain(R.id.layoutMain);

        // The adapter maps each row position to an option index, and select() switches on that
        // index. Rows can therefore be reordered without changing the case numbers below.
        adapter = new AdapterSettings(context);
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Taps on list rows reach select() through this listener. The parent and view arguments
        // are ignored.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this::onSettingSelected);

        return view;
    }

    /**
     * Analytics is only created here, and setTheme uses it. A theme change therefore depends on
     * the fragment having been resumed at least once, which is already true whenever a dialog is
     * on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics = new SetAnalytics(context);
    }

    private void onSettingSelected(RecyclerView parent, int position, View v) {
        select(position);
    }

    /**
     * Turns a row position into the adapter's option index and runs that option. Indexes with no
     * case, such as 5, 9 and 15, do nothing when tapped.
     */
    private void select(int position) {
        int index = adapter.getIndex(position);
        switch (index) {
            case 1:
                optionEditCategories();
                break;
            case 2:
                optionCurrencyFormat();
                break;
            case 3:
                showDialogDateFormat();
                break;
            case 4:
                showDialogTransfers();
                break;
            case 6:
                showDialogChangeColors();
                break;
            case 7:
                showDialogFloatingButton();
                break;
            case 8:
                showDialogChangeLanguage();
                break;
            case 10:
                optionDatabase();
                break;
            case 11:
                showDialogPassword();
                break;
            // The Dropbox screen opens only with a licence. Otherwise the licence-required dialog
            // is shown in its place.
            case 12:
                if (purchaseManager.isLicensed()) optionDropboxSettings();
                else customDialog.showDialogLicenseRequired();
                break;
            case 13:
                showDialogNotifications();
                break;
            case 14:
                startActivityDailyExpenses4();
                break;
            // On a tablet in landscape the development content opens as a dialog over the list. On
            // any other layout it opens as its own activity.
            case 16:
                if (functions.isTabletLandscape()) showDialogDevelopment();
                else startActivityDevelopment();
                break;
            case 17:
                optionAboutPRO();
                break;
            case 18:
                showDialogRateApp();
                break;
            case 19:
                customDialog.showDialogAbout();
                break;
            case 20:
                openLink("https://appmaker.example/daily-expenses-3?section=menu");
                break;
            case 21:
                openLink("https://appmaker.example/noticeofprivacy/");
                break;
            case 22:
                openLink("https://appmaker.example/termsandconditions/");
                break;
        }
    }

    /**
     * Writes false to two boolean preferences before opening the category editor, then slides the
     * new screen in from the left.
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putBoolean("activity_add_records", false).apply();

        startActivity(new Intent(activity, ActivityEditCategories.class));
        // Each screen opened from this list uses the same left-in and left-out transition, applied
        // right after startActivity.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionDropboxSettings() {
        startActivity(new Intent(activity, ActivityDropboxSettings.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * The licence screen slides up from the bottom while the settings screen fades, unlike the
     * sideways slide used by the other screens.
     */
    private void optionAboutPRO() {
        Intent intent = new Intent(context, ActivityLicensePurchase.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Shows the language list in a list dialog. The click lambda captures both the list and the
     * dialog, so selectLanguage can read the tapped entry and close the dialog.
     */
    private void showDialogChangeLanguage() {
        List<ModelLanguage> list = getLanguages();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterLanguages(context, list));
        listView.setOnItemClickListener((parent, v, position, id) ->
                selectLanguage(list, dialog, parent, v, position, id));
    }

    /**
     * Builds the language choices with the default entry pinned first. The others are sorted by
     * their localised display name, ignoring case, so their order follows the language currently
     * shown.
     */
    private List<ModelLanguage> getLanguages() {
        List<ModelLanguage> list = new ArrayList<>();
        List<ModelLanguage> listTemp = new ArrayList<>();

        addLanguage(list, "", R.string.language_default);
        addLanguage(listTemp, "ca", R.string.language_catalan);
        addLanguage(listTemp, "de", R.string.language_german);
        addLanguage(listTemp, "en", R.string.language_english);
        addLanguage(listTemp, "es", R.string.language_spanish);
        addLanguage(listTemp, "fr", R.string.language_french);
        addLanguage(listTemp, "in", R.string.language_indonesian);
        addLanguage(listTemp, "it", R.string.language_italian);
        addLanguage(listTemp, "ko", R.string.language_korean);
        addLanguage(listTemp, "pt", R.string.language_portuguese);
        addLanguage(listTemp, "ro", R.string.language_romanian);
        addLanguage(listTemp, "ru", R.string.language_russian);
        addLanguage(listTemp, "uk", R.string.language_ukrainian);
        addLanguage(listTemp, "zh", R.string.language_chinese);

        // Sorting only the temporary list keeps the default entry at position 0. For example, in
        // Spanish "Alemán" sorts before "Catalán", so German is listed before Catalan.
        Collections.sort(listTemp, (a, b) ->
                a.getValue().compareToIgnoreCase(b.getValue()));
        list.addAll(listTemp);

        // Marks each entry whose code equals the saved one. When no language has been saved, the
        // fallback equals the default entry's code, so the default row is the one marked.
        String code = preferences.getString("application_language", "");
        Log.i("LANGUAGE_CODE", "code: " + code);
        for (ModelLanguage language: list) {
            if (code.equals(language.getCode())) {
                language.setSelected(true);
            }
        }

        return list;
    }

    /**
     * The entry keeps its code, its string resource id and the text of that resource in the
     * current locale. The resource id is used later to recognise the default entry.
     */
    private void addLanguage(List<ModelLanguage> list, String code, int value) {
        ModelLanguage language = new ModelLanguage(code, value, context.getString(value));
        list.add(language);
    }

    /**
     * Applies the tapped language and closes the dialog. The position indexes the same list that
     * was given to the adapter.
     */
    public void selectLanguage(List<ModelLanguage> list, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
        ModelLanguage language = list.get(position);
        changeLanguage(language);
        dialog.dismiss();
    }

    /**
     * Saves the language code first, then switches the locale, then redraws. The redraw has to
     * come last so that the views read their strings in the new language.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void changeLanguage(ModelLanguage language) {
        // Save code in Preferences
        preferences.edit().putString("application_language", language.getCode()).apply();

        // Apply language
        if (language.getKey() == R.string.language_default) {
            // The default entry is recognised by its resource id, not its code. It makes Lingver
            // follow the system locale, while any other entry sets an explicit locale from its
            // code.
            Lingver.getInstance().setFollowSystemLocale(context);
        }
        else
            Lingver.getInstance().setLocale(context, language.getCode());

        // Update resources
        adapter.notifyDataSetChanged();
        // The host activity's header views are looked up by id and their text is set again, so
        // they show the new language without the activity being rebuilt. The host layout must
        // contain these three ids.
        TextView textViewTitle = activity.findViewById(R.id.textTitle);
        TextView textViewName = activity.findViewById(R.id.textAppName);
        TextView textViewVersion = activity.findViewById(R.id.textAppVersion);
        // The version line is the app version plus the localised word for the licence state. For
        // example, "3.1 - Professional" when licensed, or "3.1 - Free" otherwise.
        String version = functions.getAppVersion() + " - " + context.getString(
                purchaseManager.isLicensed() ? R.string.professional : R.string.free);
        textViewTitle.setText(R.string.title_settings);
        textViewName.setText(R.string.app_name);
        textViewVersion.setText(version);
    }

    /**
     * SHOW DIALOG DATE FORMAT
     */
    @SuppressLint("NonConstantResourceId")
    private void showDialogDateFormat() {
        // Reads the three stored formats. The fallbacks are the same strings used to check the
        // first radio button of each group.
        String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
        String timeFormat = preferences.getString("time_format", "12:00 pm");
        String weekStartDay = preferences.getString("week_start_day", "sunday");

        // Each radio button and title is styled through customDialog before the groups are looked
        // up in the dialog's view tree.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format, true);
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setTitleDialog(R.id.titleDialog3);
        customDialog.setRadioButtonDialog(R.id.radioDate1);
        customDialog.setRadioButtonDialog(R.id.radioDate2);
        customDialog.setRadioButtonDialog(R.id.radioDate3);
        customDialog.setRadioButtonDialog(R.id.radioTime1);
        customDialog.setRadioButtonDialog(R.id.radioTime2);
        customDialog.setRadioButtonDialog(R.id.radioWeek1);
        customDialog.setRadioButtonDialog(R.id.radioWeek2);
        RadioGroup radioGroupDate = dialog.findViewById(R.id.radioDate);
        RadioGroup radioGroupTime = dialog.findViewById(R.id.radioTime);
        RadioGroup radioGroupWeek = dialog.findViewById(R.id.radioWeek);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Checks the radio buttons that match the stored strings. A stored value matching none of
        // these leaves that group with nothing checked.
        if (dateFormat.equals("dd/mm/yyyy")) radioGroupDate.check(R.id.radioDate1);
        if (dateFormat.equals("mm/dd/yyyy")) radioGroupDate.check(R.id.radioDate2);
        if (dateFormat.equals("yyyy/mm/dd")) radioGroupDate.check(R.id.radioDate3);
        if (timeFormat.equals("12:00 pm")) radioGroupTime.check(R.id.radioTime1);
        if (timeFormat.equals("24:00 hrs")) radioGroupTime.check(R.id.radioTime2);
        if (weekStartDay.equals("sunday")) radioGroupWeek.check(R.id.radioWeek1);
        if (weekStartDay.equals("monday")) radioGroupWeek.check(R.id.radioWeek2);

        // The listeners are added after the initial check() calls. Added earlier, they would fire
        // on those calls and rewrite preferences only because the dialog was opened.
        radioGroupDate.setOnCheckedChangeListener((group, checkedId) -> saveDateFormat(radioGroupDate, checkedId));
        radioGroupTime.setOnCheckedChangeListener((group, checkedId) -> saveTimeFormat(radioGroupTime, checkedId));
        radioGroupWeek.setOnCheckedChangeListener((group, checkedId) -> saveWeekStartDay(radioGroupWeek, checkedId));
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Writes the date format string for the checked radio id. Every change is stored at once, and
     * the Close button only dismisses the dialog.
     */
    void saveDateFormat(RadioGroup radioGroupDate, int checkedId) {
        switch (checkedId) {
            case R.id.radioDate1:
                preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                break;
            case R.id.radioDate2:
                preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                break;
            case R.id.radioDate3:
                preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                break;
        }
    }

    /**
     * Stores one of the two time-format strings for the checked id. They are the same values
     * showDialogDateFormat compares against.
     */
    void saveTimeFormat(RadioGroup radioGroupTime, int checkedId) {
        switch (checkedId) {
            case R.id.radioTime1:
                preferences.edit().putString("time_format", "12:00 pm").apply();
                break;
            case R.id.radioTime2:
                preferences.edit().putString("time_format", "24:00 hrs").apply();
                break;
        }
    }

    /**
     * Stores the first day of the week as "sunday" or "monday", the two values the dialog reads
     * back to check its radio buttons.
     */
    void saveWeekStartDay(RadioGroup radioGroupWeek, int checkedId) {
        switch (checkedId) {
            case R.id.radioWeek1:
                preferences.edit().putString("week_start_day", "sunday").apply();
                break;
            case R.id.radioWeek2:
                preferences.edit().putString("week_start_day", "monday").apply();
                break;
        }
    }

    /**
     * SHOW DIALOG TO CHANGE SYSTEM COLORS ACCORDING TO THE BUTTONS
     */
    private void showDialogChangeColors() {
        // Builds the colour picker. The current colour is marked first, then click handlers are
        // attached, then locked colours are disabled, and finally every button gets an entrance
        // animation.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_change_colors, true);
        customDialog.setTextDialog(R.id.textLight);
        customDialog.setTextDialog(R.id.textDark);

        // These lookups assign the sixteen button fields. getTheme and disableButton use the
        // fields, so they have to run after this block.
        buttonLightBlack = dialog.findViewById(R.id.buttonLightBlack);
        buttonLightBlue = dialog.findViewById(R.id.buttonLightBlue);
        buttonLightGreen = dialog.findViewById(R.id.buttonLightGreen);
        buttonLightPink = dialog.findViewById(R.id.buttonLightPink);
        buttonLightPurple = dialog.findViewById(R.id.buttonLightPurple);
        buttonLightRed = dialog.findViewById(R.id.buttonLightRed);
        buttonLightWhite = dialog.findViewById(R.id.buttonLightWhite);
        buttonLightYellow = dialog.findViewById(R.id.buttonLightYellow);
        buttonDarkBlack = dialog.findViewById(R.id.buttonDarkBlack);
        buttonDarkBlue = dialog.findViewById(R.id.buttonDarkBlue);
        buttonDarkGreen = dialog.findViewById(R.id.buttonDarkGreen);
        buttonDarkPink = dialog.findViewById(R.id.buttonDarkPink);
        buttonDarkPurple = dialog.findViewById(R.id.buttonDarkPurple);
        buttonDarkRed = dialog.findViewById(R.id.buttonDarkRed);
        buttonDarkWhite = dialog.findViewById(R.id.buttonDarkWhite);
        buttonDarkYellow = dialog.findViewById(R.id.buttonDarkYellow);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Set selected color
        getTheme();

        // Apply themes
        buttonLightBlack.setOnClickListener(v -> applyLightBlackTheme(dialog, v));
        // Each button passes its own theme name to setTheme through the matching apply method,
        // which also closes the dialog.
        buttonLightBlue.setOnClickListener(v -> applyLightBlueTheme(dialog, v));
        buttonLightGreen.setOnClickListener(v -> applyLightGreenTheme(dialog, v));
        buttonLightPink.setOnClickListener(v -> applyLightPinkTheme(dialog, v));
        buttonLightPurple.setOnClickListener(v -> applyLightPurpleTheme(dialog, v));
        buttonLightRed.setOnClickListener(v -> applyLightRedTheme(dialog, v));
        buttonLightWhite.setOnClickListener(v -> applyLightWhiteTheme(dialog, v));
        buttonLightYellow.setOnClickListener(v -> applyLightYellowTheme(dialog, v));

        buttonDarkBlack.setOnClickListener(v -> applyDarkBlackTheme(dialog, v));
        buttonDarkBlue.setOnClickListener(v -> applyDarkBlueTheme(dialog, v));
        buttonDarkGreen.setOnClickListener(v -> applyDarkGreenTheme(dialog, v));
        buttonDarkPink.setOnClickListener(v -> applyDarkPinkTheme(dialog, v));
        buttonDarkPurple.setOnClickListener(v -> applyDarkPurpleTheme(dialog, v));
        buttonDarkRed.setOnClickListener(v -> applyDarkRedTheme(dialog, v));
        buttonDarkWhite.setOnClickListener(v -> applyDarkWhiteTheme(dialog, v));
        buttonDarkYellow.setOnClickListener(v -> applyDarkYellowTheme(dialog, v));

        buttonClose.setOnClickListener(v -> dialog.dismiss());

        // If no licensed disable premium colors
        if (!purchaseManager.isLicensed()) {
            // Disabling comes after the click listeners because setOnClickListener makes a view
            // clickable again. Without a licence only light black, dark black and dark white stay
            // selectable. If the current colour is one of the locked ones, its check mark is
            // replaced by the padlock.
            disableButton(buttonLightBlue);
            disableButton(buttonLightGreen);
            disableButton(buttonLightPink);
            disableButton(buttonLightPurple);
            disableButton(buttonLightRed);
            disableButton(buttonLightWhite);
            disableButton(buttonLightYellow);
            disableButton(buttonDarkBlue);
            disableButton(buttonDarkGreen);
            disableButton(buttonDarkPink);
            disableButton(buttonDarkPurple);
            disableButton(buttonDarkRed);
            disableButton(buttonDarkYellow);
        }

        // Animations
        int timeOne = 750;
        // The three durations are in milliseconds. They are spread across the buttons so the
        // sixteen buttons do not all finish zooming at the same moment.
        int timeTwo = 1000;
        int timeThree = 500;
        YoYo.with(Techniques.ZoomInLeft).duration(timeThree).playOn(buttonLightBlack);
        YoYo.with(Techniques.ZoomInLeft).duration(timeOne).playOn(buttonLightPurple);
        YoYo.with(Techniques.ZoomInRight).duration(timeTwo).playOn(buttonLightPink);
        YoYo.with(Techniques.ZoomInRight).duration(timeThree).playOn(buttonLightYellow);
        YoYo.with(Techniques.ZoomIn).duration(timeOne).playOn(buttonLightBlue);
        YoYo.with(Techniques.ZoomIn).duration(timeTwo).playOn(buttonLightWhite);
        YoYo.with(Techniques.ZoomInDown).duration(timeThree).playOn(buttonLightGreen);
        YoYo.with(Techniques.ZoomInDown).duration(timeOne).playOn(buttonLightRed);

        YoYo.with(Techniques.ZoomInLeft).duration(timeTwo).playOn(buttonDarkBlack);
        YoYo.with(Techniques.ZoomInLeft).duration(timeThree).playOn(buttonDarkPurple);
        YoYo.with(Techniques.ZoomInRight).duration(timeOne).playOn(buttonDarkPink);
        YoYo.with(Techniques.ZoomInRight).duration(timeTwo).playOn(buttonDarkYellow);
        YoYo.with(Techniques.ZoomIn).duration(timeThree).playOn(buttonDarkBlue);
        YoYo.with(Techniques.ZoomIn).duration(timeOne).playOn(buttonDarkWhite);
        YoYo.with(Techniques.ZoomInDown).duration(timeTwo).playOn(buttonDarkGreen);
        YoYo.with(Techniques.ZoomInDown).duration(timeThree).playOn(buttonDarkRed);
    }

    /**
     * The sixteen apply methods differ only in the theme name they pass to setTheme. Each closes
     * the picker afterwards, and the View argument is unused.
     */
    void applyLightBlackTheme(Dialog dialog, View v) {
        setTheme("light_black");
        dialog.dismiss();
    }

    void applyLightBlueTheme(Dialog dialog, View v) {
        setTheme("light_blue");
        dialog.dismiss();
    }

    void applyLightGreenTheme(Dialog dialog, View v) {
        setTheme("light_green");
        dialog.dismiss();
    }

    void applyLightPinkTheme(Dialog dialog, View v) {
        setTheme("light_pink");
        dialog.dismiss();
    }

    void applyLightPurpleTheme(Dialog dialog, View v) {
        setTheme("light_purple");
        dialog.dismiss();
    }

    void applyLightRedTheme(Dialog dialog, View v) {
        setTheme("light_red");
        dialog.dismiss();
    }

    void applyLightWhiteTheme(Dialog dialog, View v) {
        setTheme("light_white");
        dialog.dismiss();
    }

    void applyLightYellowTheme(Dialog dialog, View v) {
        setTheme("light_yellow");
        dialog.dismiss();
    }

    void applyDarkBlackTheme(Dialog dialog, View v) {
        setTheme("dark_black");
        dialog.dismiss();
    }

    void applyDarkBlueTheme(Dialog dialog, View v) {
        setTheme("dark_blue");
        dialog.dismiss();
    }

    void applyDarkGreenTheme(Dialog dialog, View v) {
        setTheme("dark_green");
        dialog.dismiss();
    }

    void applyDarkPinkTheme(Dialog dialog, View v) {
        setTheme("dark_pink");
        dialog.dismiss();
    }

    void applyDarkPurpleTheme(Dialog dialog, View v) {
        setTheme("dark_purple");
        dialog.dismiss();
    }

    void applyDarkRedTheme(Dialog dialog, View v) {
        setTheme("dark_red");
        dialog.dismiss();
    }

    void applyDarkWhiteTheme(Dialog dialog, View v) {
        setTheme("dark_white");
        dialog.dismiss();
    }

    void applyDarkYellowTheme(Dialog dialog, View v) {
        setTheme("dark_yellow");
        dialog.dismiss();
    }

    /**
     * GET THEME TO SET IN PREFERENCES AS SELECTED
     */
    private void getTheme() {
        // Get color
        String color = preferences.getString("color_app", "light_black");

        // Set the last color selected
        if (color.equals("light_black")) updateImageButton(buttonLightBlack, Color.WHITE);
        // At most one of these matches the stored colour. The check mark is tinted black on the
        // pink, white and yellow buttons and on dark white and dark yellow, and white on the rest.
        if (color.equals("light_blue")) updateImageButton(buttonLightBlue, Color.WHITE);
        if (color.equals("light_green")) updateImageButton(buttonLightGreen, Color.WHITE);
        if (color.equals("light_pink")) updateImageButton(buttonLightPink, Color.BLACK);
        if (color.equals("light_purple")) updateImageButton(buttonLightPurple, Color.WHITE);
        if (color.equals("light_red")) updateImageButton(buttonLightRed, Color.WHITE);
        if (color.equals("light_white")) updateImageButton(buttonLightWhite, Color.BLACK);
        if (color.equals("light_yellow")) updateImageButton(buttonLightYellow, Color.BLACK);

        if (color.equals("dark_black")) updateImageButton(buttonDarkBlack, Color.WHITE);
        if (color.equals("dark_blue")) updateImageButton(buttonDarkBlue, Color.WHITE);
        if (color.equals("dark_green")) updateImageButton(buttonDarkGreen, Color.WHITE);
        if (color.equals("dark_pink")) updateImageButton(buttonDarkPink, Color.WHITE);
        if (color.equals("dark_purple")) updateImageButton(buttonDarkPurple, Color.WHITE);
        if (color.equals("dark_red")) updateImageButton(buttonDarkRed, Color.WHITE);
        if (color.equals("dark_white")) updateImageButton(buttonDarkWhite, Color.BLACK);
        if (color.equals("dark_yellow")) updateImageButton(buttonDarkYellow, Color.BLACK);
    }

    /**
     * Replaces the button image with the check mark and tints it with the given colour using
     * SRC_ATOP.
     */
    private void updateImageButton(ImageButton buttonColor, int color) {
        buttonColor.setImageResource(R.drawable.ok);
        buttonColor.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Replaces the colour image with a padlock and makes the button non-clickable, so its listener
     * no longer fires.
     */
    private void disableButton(ImageButton button) {
        button.setImageResource(R.drawable.simple_padlock);
        button.setClickable(false);
    }

    /**
     * Tells the host activity first, then reapplies the theme to this fragment's main layout and
     * list. It records that a colour was set and sends the new colour to analytics. The analytics
     * object comes from onResume.
     */
    private void setTheme(String colorName) {
        listenerTheme.updateTheme(colorName);
        theme.setNewTheme(colorName);
        theme.setLayoutMain(R.id.layoutMain);
        recyclerView = theme.setRecyclerView(R.id.recyclerView);
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(theme.color, "application");
    }

    /**
     * SHOW A DIALOG WITH DEVELOPMENT INFORMATION
     */
    private void showDialogDevelopment() {
        // Puts the development layout inside the generic tablet dialog frame. A local Theme bound
        // to the inflated view styles it, separately from this fragment's own theme field.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup frameLayout = dialog.findViewById(R.id.frameContainer);

        // -------------------------------------------------------------------------------------
        // Edit fragment resources
        // -------------------------------------------------------------------------------------
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.fragment_development, frameLayout);
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        Button buttonFAQ = theme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = theme.setButton(R.id.buttonTranslations);
        titleDialog.setText(R.string.title_contact);
        theme.setDialogLinearLayout(R.id.layoutMain);
        ListView listView = theme.setListView(R.id.listContributions);
        // The contributions list comes from getListContributions, a fixed list of string resources
        // in the current language.
        listView.setAdapter(new AdapterContribution(context, getListContributions()));

        Button buttonDismiss = customDialog.setButtonDialog(R.id.buttonOk);
        buttonDismiss.setOnClickListener(v -> dialog.dismiss());

        // -------------------------------------------------------------------------------------
        // OptionsMenu for development
        // -------------------------------------------------------------------------------------
        buttonFAQ.setOnClickListener(v -> openFaqPage(v));
        // The Suggestions button first asks, through showDialogReadFAQ, whether the user has read
        // the FAQ, instead of opening the mail form directly.
        buttonSuggestions.setOnClickListener(v -> showFaqDialog(v));
        buttonTranslations.setOnClickListener(v -> showTranslationsDialog(v));
    }

    /**
     * OPEN PAGE OF FREQUENTLY ASKED QUESTIONS
     */
    void openFaqPage(View view) {
        // Opens the FAQ through functions. This handler and the two below ignore the tapped view.
        functions.openFAQ();
    }

    void showFaqDialog(View view) {
        showDialogReadFAQ();
    }

    void showTranslationsDialog(View view) {
        showDialogTranslations();
    }

    /**
     * SHOW A LIST WITH THOSE WHO CONTRIBUTED TO THE TRANSLATIONS OF THE APP
     */
    private List<ModelContribution> getListContributions() {
        // A header entry followed by eight translation credits, each read from a string resource
        // in the current language.
        List<ModelContribution> contributionList = new ArrayList<>();
        contributionList.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_01)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        contributionList.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        return contributionList;
    }

    /**
     * FLOATING BUTTON CONFIGURATION
     */
    @SuppressLint("NonConstantResourceId")
    private void showDialogFloatingButton() {
        // Shows the floating-button mode and save-button position. Both radio groups write their
        // preference as soon as they change, and OK then asks the host activity to apply the
        // stored mode.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_floating_button, true);
        theme.setTitleDialog(R.id.titleDialog1);
        theme.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton1);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton2);
        customDialog.setRadioButtonDialog(R.id.radioFloatingButton3);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave1);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave2);
        customDialog.setRadioButtonDialog(R.id.radioButtonSave3);
        ImageView imageViewButton = dialog.findViewById(R.id.imageFloatingButton);
        RadioGroup radioGroupButtonMode = dialog.findViewById(R.id.radioFloatingButton);
        RadioGroup radioGroupButtonSave = dialog.findViewById(R.id.radioButtonSave);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonClose);

        // Shows the stored mode in both the radio group and the preview image. A stored value
        // other than 0, 1 or 2 leaves no radio button checked and the preview unchanged.
        int mode = preferences.getInt("floating_button", FLOATING_BUTTON_SIMPLE);
        switch (mode) {
            case FLOATING_BUTTON_HIDE:
                imageViewButton.setImageResource(R.drawable.floating_button_01);
                radioGroupButtonMode.check(R.id.radioFloatingButton1);
                break;
            case FLOATING_BUTTON_SIMPLE:
                imageViewButton.setImageResource(R.drawable.floating_button_02);
                radioGroupButtonMode.check(R.id.radioFloatingButton2);
                break;
            case FLOATING_BUTTON_MENU:
                imageViewButton.setImageResource(R.drawable.floating_button_03);
                radioGroupButtonMode.check(R.id.radioFloatingButton3);
                break;
        }
        // The save-button position defaults to DOWN and, as with the mode, unknown stored values
        // check nothing.
        int save = preferences.getInt("button_save", BUTTON_SAVE_DOWN);
        switch (save) {
            case BUTTON_SAVE_TOP:
                radioGroupButtonSave.check(R.id.radioButtonSave1);
                break;
            case BUTTON_SAVE_DOWN:
                radioGroupButtonSave.check(R.id.radioButtonSave2);
                break;
            case BUTTON_SAVE_BOTH:
                radioGroupButtonSave.check(R.id.radioButtonSave3);
                break;
        }
        // Added after the initial check, so the listener only fires on user changes. It updates
        // the preview and stores the new mode in the same step.
        radioGroupButtonMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioFloatingButton1:
                    imageViewButton.setImageResource(R.drawable.floating_button_01);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_HIDE).apply();
                    break;
                case R.id.radioFloatingButton2:
                    imageViewButton.setImageResource(R.drawable.floating_button_02);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_SIMPLE).apply();
                    break;
                case R.id.radioFloatingButton3:
                    imageViewButton.setImageResource(R.drawable.floating_button_03);
                    preferences.edit().putInt("floating_button", FLOATING_BUTTON_MENU).apply();
                    break;
            }
        });
        // The save-button position is stored through saveButtonMode as soon as it changes.
        radioGroupButtonSave.setOnCheckedChangeListener((group, checkedId) -> saveButtonMode(radioGroupButtonSave, checkedId));
        buttonOk.setOnClickListener(v -> confirmFloatingButton(dialog, v));
    }

    /**
     * Converts the checked radio id into the int stored under "button_save".
     */
    void saveButtonMode(RadioGroup radioGroupButtonSave, int checkedId) {
        switch (checkedId) {
            case R.id.radioButtonSave1:
                preferences.edit().putInt("button_save", BUTTON_SAVE_TOP).apply();
                break;
            case R.id.radioButtonSave2:
                preferences.edit().putInt("button_save", BUTTON_SAVE_DOWN).apply();
                break;
            case R.id.radioButtonSave3:
                preferences.edit().putInt("button_save", BUTTON_SAVE_BOTH).apply();
                break;
        }
    }

    /**
     * The preferences are already written by then, so this only asks the host to apply the
     * floating-button setting before the dialog closes.
     */
    void confirmFloatingButton(Dialog dialog, View v) {
        listenerFloatingButton.setFloatingButton();
        dialog.dismiss();
    }

    /**
     * FAQ FREQUENTLY ASKED QUESTIONS
     */
    private void showDialogReadFAQ() {
        // Asks whether the user has read the FAQ. Yes leads to the suggestion form and No opens
        // the FAQ, with the question dialog closed either way.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textViewBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonYes = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonNo = customDialog.setButtonDialog(R.id.buttonCancel);

        textViewBody.setText(R.string.message_question_14);

        buttonYes.setOnClickListener(v -> openSuggestionsAfterFaq(dialog, v));
        buttonNo.setOnClickListener(v -> openFaqAndClose(dialog, v));
    }

    /**
     * SHOW A DIALOG WITH HELP
     */
    private void showDialogHelp() {
        // Shows the help content inside the tablet dialog frame, styled by a local Theme bound to
        // the inflated help view.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);
        TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);
        ViewGroup frameLayout = dialog.findViewById(R.id.frameContainer);

        // -------------------------------------------------------------------------------------
        // FRAGMENT with instructions
        // -------------------------------------------------------------------------------------
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.fragment_help, frameLayout);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);

        theme.setImageView(R.id.image_add_income);
        theme.setImageView(R.id.image_add_expense);
        theme.setImageView(R.id.image_transfer);
        theme.setImageView(R.id.image_movement_list);
        theme.setImageView(R.id.image_budgets);
        theme.setImageView(R.id.image_report_by_date);
        theme.setImageView(R.id.image_report_by_category);
        theme.setImageView(R.id.image_trends);
        theme.setImageView(R.id.image_agenda);
        theme.setImageView(R.id.image_accounts);
        theme.setImageView(R.id.image_frequent_records);
        theme.setImageView(R.id.image_settings);

        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_transfer);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_trends);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);

        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        theme.setTextView(R.id.text_transfer);
        theme.setTextView(R.id.text_movement_list);
        theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_trends);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);

        // Without a licence the four sections for licensed features are hidden from the help
        // content.
        if (!purchaseManager.isLicensed()) {
            LinearLayout layoutBudgets = view.findViewById(R.id.layoutBudgets);
            LinearLayout layoutTrends = view.findViewById(R.id.layoutTrends);
            LinearLayout layoutAgenda = view.findViewById(R.id.layoutAgenda);
            LinearLayout layoutAccounts = view.findViewById(R.id.layoutAccounts);
            layoutBudgets.setVisibility(View.GONE);
            layoutTrends.setVisibility(View.GONE);
            layoutAgenda.setVisibility(View.GONE);
            layoutAccounts.setVisibility(View.GONE);
        }

        titleDialog.setText(R.string.title_help);
        buttonOk.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * NOTIFICATION TIME CONFIGURATION
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogNotifications() {
        // Loads the saved state into the work fields. The fallbacks are enabled and 20:30, so a
        // first run shows 20:30 switched on.
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
        notificationHours = preferences.getInt("notification_hours", 20);
        notificationMinutes = preferences.getInt("notification_minutes", 30);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_notifications, true);
        LinearLayout layoutHours = dialog.findViewById(R.id.layoutHours);
        LinearLayout layoutMinutes = dialog.findViewById(R.id.layoutMinutes);
        layoutHours.setBackgroundResource(theme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(theme.getRowBackgroundResource());

        // The dialog's controls are styled through customDialog, while the two time rows take
        // their background from the theme.
        Switch switchButton = customDialog.setSwitchTitleDialog(R.id.switchOnOff);
        ImageView imageViewHoursUp = customDialog.setImageDialog(R.id.imageHoursUp);
        ImageView imageViewHoursDown = customDialog.setImageDialog(R.id.imageHoursDown);
        ImageView imageViewMinutesUp = customDialog.setImageDialog(R.id.imageMinutesUp);
        ImageView imageViewMinutesDown = customDialog.setImageDialog(R.id.imageMinutesDown);
        customDialog.setTextDialog(R.id.textPoints);
        customDialog.setTextDialog(R.id.textHrs);
        TextView textViewHours = customDialog.setTextDialog(R.id.textHours);
        TextView textViewMinutes = customDialog.setTextDialog(R.id.textMinutes);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // The hour and minute text use the edit-text colour when notifications are on and the
        // plain text colour when off, so the digits look inactive while disabled.
        int colorEnableSelector = theme.getEditTextColor();
        int colorDisableSelector = theme.getTextColor();

        if (isNotificationEnabled) {
            textViewHours.setTextColor(colorEnableSelector);
            textViewMinutes.setTextColor(colorEnableSelector);
        }
        else {
            textViewHours.setTextColor(colorDisableSelector);
            textViewMinutes.setTextColor(colorDisableSelector);
        }

        switchButton.setChecked(isNotificationEnabled);
        textViewHours.setText(functions.doubleDigit(notificationHours));
        textViewMinutes.setText(functions.doubleDigit(notificationMinutes));

        // Flipping the switch only updates the work field and the colours. Nothing is stored or
        // scheduled until Save is pressed.
        switchButton.setOnCheckedChangeListener((buttonSwitch, isChecked) -> {
            isNotificationEnabled = isChecked;

            if (isChecked) {
                textViewHours.setTextColor(colorEnableSelector);
                textViewMinutes.setTextColor(colorEnableSelector);
            }
            else {
                textViewHours.setTextColor(colorDisableSelector);
                textViewMinutes.setTextColor(colorDisableSelector);
            }
        });

        // Each arrow changes the shared work field and redraws its own text view.
        imageViewHoursUp.setOnClickListener(v -> incrementNotificationHours(textViewHours, v));
        imageViewHoursDown.setOnClickListener(v -> decrementNotificationHours(textViewHours, v));
        imageViewMinutesUp.setOnClickListener(v -> incrementNotificationMinutes(textViewMinutes, v));
        imageViewMinutesDown.setOnClickListener(v -> decrementNotificationMinutes(textViewMinutes, v));

        // Save stores and schedules the notification before closing. Close discards the changes
        // kept in the work fields.
        buttonSave.setOnClickListener(v -> saveNotificationAndClose(dialog, v));
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Wraps from 23 to 0, so one tap on 23 shows 0 through doubleDigit. Any value of 23 or more is
     * treated the same way.
     */
    void incrementNotificationHours(TextView textView, View v) {
        if (notificationHours >= 23) notificationHours = 0;
        else notificationHours++;
        textView.setText(functions.doubleDigit(notificationHours));
    }

    /**
     * Wraps from 0 back to 23. A value of 0 or below becomes 23.
     */
    void decrementNotificationHours(TextView textView, View v) {
        if (notificationHours <= 0) notificationHours = 23;
        else notificationHours--;
        textView.setText(functions.doubleDigit(notificationHours));
    }

    /**
     * Wraps from 59 to 0, so 20:59 becomes 20:00 without changing the hour.
     */
    void incrementNotificationMinutes(TextView textView, View v) {
        if (notificationMinutes >= 59) notificationMinutes = 0;
        else notificationMinutes++;
        textView.setText(functions.doubleDigit(notificationMinutes));
    }

    /**
     * Wraps from 0 to 59, again without changing the hour.
     */
    void decrementNotificationMinutes(TextView textView, View v) {
        if (notificationMinutes <= 0) notificationMinutes = 59;
        else notificationMinutes--;
        textView.setText(functions.doubleDigit(notificationMinutes));
    }

    /**
     * Saves first and then closes. This order lets saveNotification read the work fields while the
     * dialog is still open.
     */
    void saveNotificationAndClose(Dialog dialog, View v) {
        saveNotification();
        dialog.dismiss();
    }

    /**
     * Applies the work fields to AlarmNotification. When enabled it sets the alarm at the chosen
     * time; when disabled it stores false and cancels the alarm.
     */
    private void saveNotification() {
        AlarmNotification alarmNotification = new AlarmNotification(context, true);

        if (isNotificationEnabled) {
            alarmNotification.set(notificationHours, notificationMinutes);
        } else {
            preferences.edit().putBoolean("notifications_enabled", false).apply();
            alarmNotification.cancel();
        }

        // Runs in both branches, so the chosen time and the on/off state are passed along even
        // when the notification is turned off.
        alarmNotification.save(notificationHours, notificationMinutes, isNotificationEnabled);
    }

    /**
     * SERVICE TO RATE THIS APPLICATION IN GOOGLE PLAY
     */
    private void showDialogRateApp() {
        // Animates the heart image once for one second while the dialog opens. Yes goes to the
        // store listing and No just closes.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);

        YoYo.with(Techniques.Tada).duration(1000).playOn(dialog.findViewById(R.id.imageHeart));
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        Button buttonYes = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonNo = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonYes.setOnClickListener(v -> openGooglePlayAndClose(dialog, v));
        buttonNo.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Opens the store before dismissing, so the dialog stays up if the launch throws an exception.
     */
    void openGooglePlayAndClose(Dialog dialog, View v) {
        openGooglePlay();
        dialog.dismiss();
    }

    /**
     * OPEN GOOGLE PLAY IF THE USER SAYS YES
     */
    private void openGooglePlay() {
        // Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls
        // back to the web address of the store.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + functions.getPackageApp())));
        } catch (android.content.ActivityNotFoundException anfe) {
            // The same package string is appended to the web path, so both links point to the same
            // listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    /**
     * EXECUTE CUSTOM FORM TO COMMENT A SUGGESTION, RECOMMENDATION OR CRITICISM
     */
    private void showDialogSuggestions() {
        // A mail form with the subject row hidden and the recipient fixed to the support address
        // and not editable. Only the body can be typed.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        customDialog.setTextDialog(R.id.textTitle);
        customDialog.setTextDialog(R.id.textSendTo);
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        layoutSubject.setVisibility(View.GONE);

        EditText editSendTo = customDialog.setEditDialog(R.id.editSendTo);
        editSendTo.setText(R.string.support_email);
        editSendTo.setEnabled(false);

        EditText editTextBody = dialog.findViewById(R.id.editBody);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Send starts disabled, and the watcher from functions receives both the body and the send
        // button.
        buttonSend.setEnabled(false);
        editTextBody.setTextColor(theme.getTextColor());
        editTextBody.addTextChangedListener(functions.getWatcher(editTextBody, buttonSend));

        buttonSend.setOnClickListener(v -> sendSuggestionFromDialog(editTextBody, dialog, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    void sendSuggestionFromDialog(EditText editTextBody, Dialog dialog, View v) {
        sendSuggestion(editTextBody, dialog);
    }

    /**
     * SEND RECOMMENDATION, SUGGESTION OR CRITICISM
     */
    private void sendSuggestion(EditText editTextBody, Dialog dialog) {
        // The body is the typed text, then a blank line, then the device information from
        // functions.
        String body = editTextBody.getText().toString() + "\n \n" + functions.getDeviceInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The message/rfc822 type targets mail apps, and the chooser is titled with the app name.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
        dialog.dismiss();
    }

    /**
     * DEFINE IF OPEN DIALOG SUGGESTIONS AFTER FAQ DIALOG
     */
    void openSuggestionsAfterFaq(Dialog dialog, View v) {
        // Closes the FAQ question before opening the suggestion form, so only one dialog is shown
        // at a time.
        dialog.dismiss();
        showDialogSuggestions();
    }

    /**
     * Closes the question and opens the FAQ instead of the suggestion form.
     */
    void openFaqAndClose(Dialog dialog, View v) {
        dialog.dismiss();
        functions.openFAQ();
    }

    /**
     * DIALOG THAT SHOWS DEFAULT TEXTS TO TRANSLATE
     */
    private void showDialogStrings(EditText editTextString) {
        // Lists the strings offered for translation with the platform's one-line item layout. A
        // tap fills the given edit field through selectString.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> list = functions.getListStrings();

        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener((parent, v, position, id) ->
                selectString(list, editTextString, dialog, parent, v, position, id));
    }

    /**
     * Records the picked string as originalString and copies it into the field, so the user edits
     * a copy and sendSuggestionTranslation can tell whether anything changed.
     */
    public void selectString(List<String> list, EditText editTextString, Dialog dialog, AdapterView<?> parent, View v, int position, long id) {
        String string = list.get(position);
        originalString = string;
        editTextString.setText(string);
        dialog.dismiss();
    }

    /**
     * SEND MAIL TRANSLATION SUGGESTIONS
     */
    private void showDialogTranslations() {
        // Clears any earlier pick, so each translation dialog requires choosing a string from the
        // list first.
        originalString = null;
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        View initialSpinner = customDialog.setSpinnerDialog(R.id.spinnerString);
        EditText editTranslation = customDialog.setEditDialog(R.id.editString);
        Button buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The spinner view only opens the string list. The field it fills is the same EditText
        // that is checked later when sending.
        initialSpinner.setOnClickListener(view -> {
            showDialogStrings(editTranslation);
        });
        buttonSend.setOnClickListener(view -> {
            sendTranslationFromDialog(editTranslation, dialog, view);
        });
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    void sendTranslationFromDialog(EditText editTranslation, Dialog dialog, View view) {
        sendSuggestionTranslation(editTranslation, dialog);
    }

    /**
     * Sends a translation suggestion only when a string was picked, the field is not empty and the
     * text differs from the original. Otherwise an attention dialog explains the problem and this
     * dialog stays open.
     */
    private void sendSuggestionTranslation(EditText editTranslation, Dialog dialog) {
        // Covers both the case where no string was picked and the case where the field was cleared
        // after picking.
        if (originalString == null || editTranslation.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        }
        else {
            // The comparison is exact, so a change in case alone, such as "save" to "Save", counts
            // as a new translation.
            if (originalString.equals(editTranslation.getText().toString())) {
                customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
            }
            else {
                // For example, picking "Save" and typing "Guardar" gives the localised word for
                // language, then "'Save' ", then "->", then "'Guardar'", each on its own line.
                StringBuilder builder = new StringBuilder();
                builder.append(context.getString(R.string.language)).append("\n'");
                String body = builder
                        .append(originalString).append("' \n->\n'")
                        .append(editTranslation.getText().toString()).append("'")
                        .toString();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
                dialog.dismiss();
            }
        }
    }

    /**
     * ENABLE CUSTOM PASSWORD
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogPassword() {
        // Loads the stored password settings into the fields shared with the selector and the
        // biometric check.
        isPasswordEnabled = preferences.getBoolean("password_enabled", false);
        isPasswordBiometric = preferences.getBoolean("password_biometric", false);
        String password = preferences.getString("password", "");
        String email = preferences.getString("password_email", "");

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_password, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);

        LinearLayout layoutSelector = dialog.findViewById(R.id.layoutSelector);
        // The selector row takes the theme's bordered background, and its two labels act as an
        // on/off toggle through updateSelector.
        layoutSelector.setBackgroundResource(theme.getButtonBorderResource());
        TextView textViewEnabled = theme.setSelector(dialog, R.id.textEnabled);
        TextView textViewDisabled = theme.setSelector(dialog, R.id.textDisabled);
        EditText editTextPassword1 = customDialog.setEditDialog(R.id.editPassword1);
        EditText editTextPassword2 = customDialog.setEditDialog(R.id.editPassword2);
        EditText editTextEmail = customDialog.setEditDialog(R.id.editEmail);
        Switch switchButton = customDialog.setSwitchDialog(R.id.switchBiometric);
        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Both password fields start with the stored password, so saving without edits passes the
        // match check.
        editTextPassword1.setText(password);
        editTextPassword2.setText(password);
        editTextEmail.setText(email);
        switchButton.setChecked(isPasswordBiometric);

        // Applies the stored state before any listener is attached. That sets the enabled state of
        // the fields and the flag savePassword reads.
        updateSelector(isPasswordEnabled, textViewEnabled, textViewDisabled, editTextPassword1,
                editTextPassword2, editTextEmail, switchButton);

        // The biometric switch is hidden on devices below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            switchButton.setVisibility(View.GONE);
        }

        textViewEnabled.setOnClickListener(v -> enablePasswordSelector(
                textViewEnabled, textViewDisabled, editTextPassword1, editTextPassword2, editTextEmail, switchButton, v));
        textViewDisabled.setOnClickListener(v -> disablePasswordSelector(
                textViewEnabled, textViewDisabled, editTextPassword1, editTextPassword2, editTextEmail, switchButton, v));

        // Stores the new switch state, then verifies it. authenticateWithBiometric may set the
        // switch back to false; that fires this listener once more with false, which changes
        // nothing, and setChecked with an unchanged value does not fire it again.
        switchButton.setOnCheckedChangeListener((buttonSwitch, isChecked) -> {
            isPasswordBiometric = isChecked;
            authenticateWithBiometric(switchButton, editTextPassword1, editTextPassword2);
        });

        buttonSave.setOnClickListener(v -> savePassword(dialog, editTextPassword1, editTextPassword2, editTextEmail));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The enable and disable handlers differ only in the flag passed to updateSelector. The tapped
     * view is unused.
     */
    void enablePasswordSelector(TextView textViewEnabled, TextView textViewDisabled,
                                        EditText editTextPassword1, EditText editTextPassword2,
                                        EditText editTextEmail, Switch switchButton, View v) {
        updateSelector(true, textViewEnabled, textViewDisabled, editTextPassword1,
                editTextPassword2, editTextEmail, switchButton);
    }

    void disablePasswordSelector(TextView textViewEnabled, TextView textViewDisabled,
                                        EditText editTextPassword1, EditText editTextPassword2,
                                        EditText editTextEmail, Switch switchButton, View v) {
        updateSelector(false, textViewEnabled, textViewDisabled, editTextPassword1,
                editTextPassword2, editTextEmail, switchButton);
    }

    /**
     * Makes the three fields editable or not and highlights the chosen label with the theme's
     * filled background and white text.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void updateSelector(boolean isEnabled, TextView textViewEnabled, TextView textViewDisabled,
                                EditText editTextPassword1, EditText editTextPassword2,
                                EditText editTextEmail, Switch switchButton) {
        editTextPassword1.setEnabled(isEnabled);
        editTextPassword2.setEnabled(isEnabled);
        editTextEmail.setEnabled(isEnabled);
        int background = theme.getButtonFilledResource();
        int textEnabledColor = context.getResources().getColor(R.color.white);
        int textDisabledColor = theme.getTextColor();

        // This is where the password dialog's enabled flag is set. Both the initial setup and
        // every toggle go through here.
        isPasswordEnabled = isEnabled;

        if (isEnabled) {
            textViewEnabled.setBackgroundResource(background);
            textViewEnabled.setTextColor(textEnabledColor);
            // A background resource of 0 removes the highlight from the label that is not chosen.
            textViewDisabled.setBackgroundResource(0);
            textViewDisabled.setTextColor(textDisabledColor);
            editTextPassword1.requestFocus();
        }
        else {
            textViewEnabled.setBackgroundResource(0);
            textViewEnabled.setTextColor(textDisabledColor);
            textViewDisabled.setBackgroundResource(background);
            textViewDisabled.setTextColor(textEnabledColor);
            // Turning the password off clears both fields and the biometric option. Switching it
            // back on then requires a new password, and biometric is off until it is checked
            // again.
            editTextPassword1.setText("");
            editTextPassword2.setText("");
            switchButton.setChecked(false);
            isPasswordBiometric = false;
        }
    }

    /**
     * Keeps biometric unlock on only when both password fields are filled and the device can
     * authenticate with a strong or weak biometric. Each failure shows its own toast and turns the
     * flag off.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void authenticateWithBiometric(Switch switchButton, EditText editTextPassword1, EditText editTextPassword2) {
        if (isPasswordBiometric) {
            if (!editTextPassword1.getText().toString().isEmpty()
                    && !editTextPassword2.getText().toString().isEmpty()) {
                BiometricManager biometricManager = BiometricManager.from(context);
                // The two authenticator flags are combined, so a device with only weak biometrics
                // still reports success.
                switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        // This device can compute a biometric scanning
                        isPasswordBiometric = true;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        functions.toast(R.string.biometric_error_01);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        functions.toast(R.string.biometric_error_02);
                        isPasswordBiometric = false;
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        functions.toast(R.string.biometric_error_03);
                        isPasswordBiometric = false;
                        break;
                }
            } else {
                functions.toast(R.string.biometric_message_01);
                isPasswordBiometric = false;
            }
        }

        // Brings the switch in line with the checked flag. It only changes the switch when a check
        // above turned the flag off.
        switchButton.setChecked(isPasswordBiometric);
    }

    private void savePassword(Dialog dialog, EditText editTextPassword1, EditText editTextPassword2, EditText editTextEmail) {
        String password = editTextPassword1.getText().toString();
        // The index of the first space, or -1 when there is none. For example, "ab c" gives 2 and
        // is refused.
        int index = password.indexOf(" ");

        if (isPasswordEnabled) {
            // Check password
            if (password.equals("")) {
                // Empty passwords and passwords containing a space get the same attention message.
                // Only a password with no spaces that matches the second field is saved.
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
            }
            else if (index > -1) {
                customDialog.showDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
            }
            else if (password.equals(editTextPassword2.getText().toString())) {
                // Save Preferences
                SharedPreferences.Editor editor = preferences.edit();
                // All four values go through one editor and one apply, so they are stored
                // together.
                editor.putBoolean("password_enabled", true);
                editor.putBoolean("password_biometric", isPasswordBiometric);
                editor.putString("password", password);
                editor.putString("password_email", editTextEmail.getText().toString());
                editor.apply();

                // Feedback message
                int message = isPasswordBiometric ?
                        R.string.biometric_message_02 :
                        R.string.message_information_03;
                customDialog.showDialog(message, "", R.layout.dialog_information);
                dialog.dismiss();
            }
            else {
                customDialog.showDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
            }
        }
        else {
            // Save Preferences
            SharedPreferences.Editor editor = preferences.edit();
            // With the password off, all four keys are reset in one write and the dialog closes
            // without any message.
            editor.putBoolean("password_enabled", false);
            editor.putBoolean("password_biometric", false);
            editor.putString("password", "");
            editor.putString("password_email", "");
            editor.apply();
            dialog.dismiss();
        }
    }

    /**
     * CUSTOM DIALOG TO CONFIGURE THE TRANSFERS
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private void showDialogTransfers() {
        // Shows four switches for whether transfers count in each report type. Every toggle is
        // stored immediately and Close only dismisses.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfers_config, true);
        customDialog.setTextDialog(R.id.textInfo);

        Switch switch01 = customDialog.setSwitchDialog(R.id.switchTransfer01);
        Switch switch02 = customDialog.setSwitchDialog(R.id.switchTransfer02);
        Switch switch03 = customDialog.setSwitchDialog(R.id.switchTransfer03);
        Switch switch04 = customDialog.setSwitchDialog(R.id.switchTransfer04);
        Switch switch05 = customDialog.setSwitchDialog(R.id.switchTransfer05);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // The fifth switch is hidden and never gets a listener. The other four default to on when
        // nothing is stored.
        switch05.setVisibility(View.GONE);
        switch01.setChecked(preferences.getBoolean("transfers_reports_by_date", true));
        switch02.setChecked(preferences.getBoolean("transfers_reports_by_category", true));
        switch03.setChecked(preferences.getBoolean("transfers_summaries", true));
        switch04.setChecked(preferences.getBoolean("transfers_budgets", true));

        // The listeners are added after the initial setChecked calls, so opening the dialog stores
        // nothing.
        switch01.setOnCheckedChangeListener((buttonSwitch, isChecked) -> saveTransfersReportsByDate(buttonSwitch, isChecked));
        switch02.setOnCheckedChangeListener((buttonSwitch, isChecked) -> saveTransfersReportsByCategory(buttonSwitch, isChecked));
        switch03.setOnCheckedChangeListener((buttonSwitch, isChecked) -> saveTransfersSummaries(buttonSwitch, isChecked));
        switch04.setOnCheckedChangeListener((buttonSwitch, isChecked) -> saveTransfersBudgets(buttonSwitch, isChecked));

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Each of these four handlers writes one preference key with the switch state. The
     * CompoundButton argument is unused.
     */
    void saveTransfersReportsByDate(CompoundButton buttonSwitch, boolean isChecked) {
        preferences.edit().putBoolean("transfers_reports_by_date", isChecked).apply();
    }

    void saveTransfersReportsByCategory(CompoundButton buttonSwitch, boolean isChecked) {
        preferences.edit().putBoolean("transfers_reports_by_category", isChecked).apply();
    }

    void saveTransfersSummaries(CompoundButton buttonSwitch, boolean isChecked) {
        preferences.edit().putBoolean("transfers_summaries", isChecked).apply();
    }

    void saveTransfersBudgets(CompoundButton buttonSwitch, boolean isChecked) {
        preferences.edit().putBoolean("transfers_budgets", isChecked).apply();
    }

    /**
     * FUNCTIONS THAT OPEN WEBSITES THAT THE APPLICATION HAS
     */
    private void openLink(String link) {
        // Opens the link in any app that handles ACTION_VIEW. If none is installed, a long toast
        // is shown instead of an exception.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Toast.makeText(context, R.string.message_attention_35, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the daily-expenses screen with the same sideways transition as the other screens on
     * this list.
     */
    private void startActivityDailyExpenses4() {
        startActivity(new Intent(activity, ActivityDailyExpenses4.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * STARTS A SECONDARY ACTIVITY WITH OPTIONS
     */
    private void startActivityDevelopment() {
        // Phone or portrait path of option 16. On a tablet in landscape, select() uses
        // showDialogDevelopment instead.
        startActivity(new Intent(context, ActivityDevelopment.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Opens the help screen with the same sideways transition.
     */
    private void startActivityHelp() {
        startActivity(new Intent(context, ActivityHelp.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * INTERFACES
     */
    public interface OnChangeThemeListener {
        /**
         * Called by setTheme with the chosen theme name before the fragment restyles its own
         * views.
         */
        void updateTheme(String themeName);
    }

    public interface OnFloatingButtonListener {
        /**
         * Called when the floating-button dialog is confirmed, after its preferences have been
         * written.
         */
        void setFloatingButton();
    }

}
