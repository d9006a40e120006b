/*
 * Drives the app's settings screen the way a user would and checks each change where the rest of
 * the app reads it: in the shared preferences, the database, formatted amounts and dates, started
 * intents and the main screen. Host puts FragmentSettings in a bare activity and records the theme
 * callback. openSetting scrolls to a row by adapter position, clicks it and returns the newest
 * dialog. For rows that start an activity rather than a dialog, the test reads the started intent
 * and builds that activity itself. Each step idles the main looper so that posted work has run
 * before anything is asserted.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.activities.ActivitySplash;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelLanguage;
import mic.app.gastosdiarios.utils.BalanceCalculator;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Each setting is changed on the settings screen, then read back where the app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings screen inside a host that answers the fragment's two callbacks. */
    public static class Host extends AppCompatActivity
            implements FragmentSettings.OnChangeThemeListener, FragmentSettings.OnFloatingButtonListener {
        /**
         * Last name passed to updateTheme, or null until the theme setting is used; the theme test
         * compares it with the stored preference.
         */
        String themeName;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the views inflated afterwards take
            // the app's attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The fragment is put into this id, so the frame needs it before the transaction below
            // runs.
            frame.setId(R.id.frameContainer);
            setContentView(frame);
            // commitNow rather than commit, so the fragment's views, including recyclerView, exist
            // as soon as setup() returns and openSetting can find them.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new FragmentSettings()).commitNow();
        }

        @Override
        public void updateTheme(String themeName) {
            this.themeName = themeName;
        }

        @Override
        public void setFloatingButton() {
        }
    }

    private Application app;
    private SharedPreferences preferences;
    private Host host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the same preference store the app reads, so assertions on it see what the
        // settings screen wrote.
        preferences = new Functions(app).getSharedPreferences();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private Dialog openSetting(int index) {
        return openSetting(host, index);
    }

    /**
     * Row index is the adapter position; the tests use 11 for the password, 3 for dates, 2 for
     * currency, 4 for transfers, 6 for the theme, 7 for the add button, 8 for the language, 16 for
     * contact and 18 for rating.
     */
    private static Dialog openSetting(AppCompatActivity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A row far down the list has no view holder until it has been scrolled into view and laid
        // out; without the scroll and the idle, findViewHolderForAdapterPosition returns null and
        // the click fails.
        list.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the click opened no new dialog, this is whatever dialog was opened last; callers that
        // expect an activity ignore the result.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Choosing enabled or disabled comes first, then the same text goes into both fields, so the
     * two entries always match before Save is pressed.
     */
    private void savePassword(boolean enabled, String password) {
        Dialog dialog = openSetting(11);
        click(dialog, enabled ? R.id.textEnabled : R.id.textDisabled);
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText(password);
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText(password);
        click(dialog, R.id.buttonSave);
    }

    @Test
    public void passwordIsSetChangedAndRemoved() {
        savePassword(true, "2468");
        // The preference defaults are the opposite of what is expected, so a key that was never
        // written makes the assertion fail.
        assertTrue(preferences.getBoolean("password_enabled", false));
        assertEquals("2468", preferences.getString("password", ""));

        // The next start asks for it
        preferences.edit().putBoolean("first_open", false).apply();
        // Clearing first_open makes the splash take its normal path; the one-second idle lets any
        // delayed start run before the next intent is read.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPassword.class.getName(), next.getComponent().getClassName());

        savePassword(true, "1357");
        assertEquals("1357", preferences.getString("password", ""));

        savePassword(false, "");
        assertFalse(preferences.getBoolean("password_enabled", true));
        // The default "?" separates a password stored as empty from one that was never stored.
        assertEquals("", preferences.getString("password", "?"));
    }

    @Test
    public void dateFormatAndFirstWeekdayChangeTheDatesShown() {
        Functions functions = new Functions(app);
        // The given day is a Monday, so with the defaults the week runs from the Sunday before to
        // the Saturday after, day first.
        assertEquals("13/12/2026 - 19/12/2026", functions.getWeekPeriod("14/12/2026"));

        Dialog dialog = openSetting(3);
        click(dialog, R.id.radioDate3);
        click(dialog, R.id.radioWeek2);

        // radioDate3 puts the year first and radioWeek2 starts the week on Monday, so the same day
        // now opens its own week and closes it on the Sunday.
        assertEquals("2026/12/14", functions.getDateToDisplay("14/12/2026"));
        assertEquals("2026/12/14 - 2026/12/20", functions.getWeekPeriod("14/12/2026"));
    }

    @Test
    public void currencyFormatAndNewMainCurrencyShowInAmounts() {
        // The currency row starts ActivityCurrencyFormat instead of a dialog, so the started
        // intent is used to build that screen.
        openSetting(2);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityCurrencyFormat screen = Robolectric.buildActivity(ActivityCurrencyFormat.class, intent).setup().get();
        screen.findViewById(R.id.textFormat2).performClick();
        ((Switch) screen.findViewById(R.id.switchSymbol)).setChecked(true);
        screen.findViewById(R.id.spinnerDecimals).performClick();
        ListView decimals = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The decimals spinner shows its choices in a dialog's list; position 2 is picked.
        decimals.performItemClick(null, 2, 2);

        // A new currency, made the main one and given to the accounts
        screen.findViewById(R.id.actionButtonAdd).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editISOCode)).setText("XYZ");
        ((EditText) edit.findViewById(R.id.editSymbol)).setText("X");
        click(edit, R.id.buttonSave);

        ListView currencies = screen.findViewById(R.id.listCurrencies);
        // The new currency's place in the list is not fixed, so the rows are scanned by iso_code
        // until XYZ is found.
        int position = 0;
        while (!isoCode((Cursor) currencies.getItemAtPosition(position)).equals("XYZ")) position++;
        // A view built by the adapter is passed so the list's click listener gets a real row view.
        currencies.performItemClick(currencies.getAdapter().getView(position, null, currencies), position,
                currencies.getItemIdAtPosition(position));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        click(ShadowDialog.getLatestDialog(), R.id.buttonOk);

        assertEquals("XYZ", new Database(app).getISOCode());
        // 12.5 comes out with the new symbol in front and the format and decimals chosen above,
        // which shows all three settings reach Currency.
        assertEquals("X 12,500", new Currency(app).format(12.5));
    }

    @Test
    public void rateAppAndSuggestionsBuildTheirIntents() {
        // Confirming the rating dialog starts a view intent on the app store page for this
        // package.
        click(openSetting(18), R.id.buttonOk);
        assertEquals("market://details?id=mic.app.gastosdiarios", shadowOf(host).getNextStartedActivity().getDataString());

        openSetting(16);
        ActivityDevelopment contact = Robolectric.buildActivity(ActivityDevelopment.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        contact.findViewById(R.id.buttonSuggestions).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.editBody)).setText("More charts");
        click(mail, R.id.buttonSend);

        // The send intent is wrapped in the started intent's EXTRA_INTENT, so it is unpacked
        // before its action and extras are checked.
        Intent send = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.support_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // startsWith rather than equals, since more text may follow what the user typed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("More charts"));
    }

    @Test
    public void addButtonAndLanguageChangeTheMainScreen() {
        AppCompatActivity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Settings is opened from the real main activity here so that the floating-button and
        // language callbacks reach ActivityMain.
        main.findViewById(R.id.menuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The menu of three add buttons takes the place of the single one on home
        Dialog dialog = openSetting(main, 7);
        click(dialog, R.id.radioFloatingButton3);
        click(dialog, R.id.buttonClose);
        main.findViewById(R.id.menuHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // actionMenu and floatingActionButton are static fields on ActivityMain, read after home
        // has been shown again.
        assertEquals(View.VISIBLE, ActivityMain.actionMenu.getVisibility());
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());

        // Spanish, then the settings rows are written in it
        main.findViewById(R.id.menuSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = openSetting(main, 8).findViewById(R.id.listView);
        int position = 0;
        while (!((ModelLanguage) languages.getItemAtPosition(position)).getCode().equals("es")) position++;
        languages.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Row 8 is read from the list after the change, so a label still in English means the rows
        // were not built again.
        TextView row = list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.textName);
        assertEquals("Idioma", row.getText().toString());
    }

    private static String isoCode(Cursor cursor) {
        // getColumnIndexOrThrow makes a missing iso_code column fail at once instead of giving an
        // index of -1.
        return cursor.getString(cursor.getColumnIndexOrThrow("iso_code"));
    }

    @Test
    public void themeColourIsStoredAndApplied() {
        Dialog dialog = openSetting(6);
        // Without a licence only the black and white themes can be chosen
        assertFalse(dialog.findViewById(R.id.buttonDarkBlue).isClickable());
        click(dialog, R.id.buttonDarkBlack);

        assertEquals("dark_black", preferences.getString("color_app", ""));
        assertEquals("dark_black", host.themeName);
        ColorDrawable background = (ColorDrawable) host.findViewById(R.id.recyclerView).getBackground();
        // Choosing the dark theme must both store the name, tell the host, and repaint the list
        // background at once.
        assertEquals(ContextCompat.getColor(app, R.color.theme_background_dark), background.getColor());
    }

    @Test
    public void transfersCountInTotalsOnlyWhileSwitchedOn() {
        Database database = new Database(app);
        String account = database.getFirstSelectedAccount();
        Functions functions = new Functions(app);
        String dateIdx = functions.getDateIdx("14/12/2026", "10:00:00");
        // Both rows are expenses of the same day and account; they differ only in the last flag,
        // true for the transfer.
        database.writeMovement(0, account, "Food", "10", "-", "", "14/12/2026", "10:00:00", dateIdx, "", "", true, false);
        database.writeMovement(0, account, "Transfer", "5", "-", "", "14/12/2026", "10:00:00", dateIdx, "", "", true, true);
        BalanceCalculator calculator = new BalanceCalculator(app);
        // 10 plus 5 gives 15 while transfers count in totals.
        assertEquals(15, calculator.getSum("-", "year='2026'"), 0.001);

        Dialog dialog = openSetting(4);
        ((Switch) dialog.findViewById(R.id.switchTransfer03)).setChecked(false);

        // The same calculator now gives 10, so the setting is not fixed when the calculator is
        // built.
        assertEquals(10, calculator.getSum("-", "year='2026'"), 0.001);
    }
}
