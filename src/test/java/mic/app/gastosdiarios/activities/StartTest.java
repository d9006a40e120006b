/*
 * Drives the app from launch to the main screen under Robolectric. Each test seeds the shared
 * preferences or the database, builds one activity, advances the main looper with the idle
 * helpers, and then checks the next started Intent, the fragment in the container or the texts in
 * the view tree. The splash tests follow the preference keys that pick the welcome pages or the
 * password screen. The main-screen tests check the home cards, the stored location, the side menu
 * and the one-time tour. The update tests build old-style tables or half-filled rows and wait for
 * the update activities to rewrite them. Work that finishes off the main thread is awaited by
 * polling a condition with a bounded number of rounds, not by a single idle.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;
import servers.LocationServer;

/**
 * The way from the launcher to the main screen, and the update screens on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Fetched again in setUp for every test, so no test sees another's application instance.
     */
    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The store the app itself reads, so keys written here decide where the splash and main
        // screens go.
        preferences = new Functions(app).getSharedPreferences();
    }

    @Test
    public void firstOpenReachesTheWelcomePages() {
        // No preferences are written first, so the splash sees a first open and the next started
        // activity must be the welcome screen.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent next = nextActivity();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());

        // Building from the splash's own Intent hands the welcome screen whatever extras the
        // splash attached.
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
        ViewPager2 pager = welcome.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Continue moves the pager from page 0 to page 1; one idle round lets the page change
        // settle before the index is read.
        welcome.findViewById(R.id.imageContinue).performClick();
        idle(() -> false, 1);
        assertEquals(1, pager.getCurrentItem());
        // The second page's title must appear somewhere among the TextViews under the decor view,
        // which shows the page was bound and not only selected.
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(app.getString(R.string.intro_02_title)));
    }

    @Test
    public void passwordScreenOpensMainOnlyForTheRightPassword() {
        // first_open false skips the welcome pages and password_enabled true sends the splash to
        // the password screen; apply() is seen at once by readers in the same process.
        preferences.edit().putBoolean("first_open", false).putBoolean("password_enabled", true)
                .putString("password", "2468").apply();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent next = nextActivity();
        assertEquals(ActivityPassword.class.getName(), next.getComponent().getClassName());

        Activity password = Robolectric.buildActivity(ActivityPassword.class, next).setup().get();
        EditText editPassword = password.findViewById(R.id.editPassword);
        editPassword.setText("1357");
        // A wrong password starts no activity, so the shadow has no pending Intent to hand out.
        password.findViewById(R.id.buttonOk).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        editPassword.setText("2468");
        password.findViewById(R.id.buttonOk).performClick();
        // getNextStartedActivity also removes the Intent it returns, so this check sees only the
        // start caused by the second click.
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheHomeCardsWithTheBalances() {
        // Marks the start-up steps gated by these keys as done before the main screen is built, so
        // the home cards are what it shows.
        preferences.edit().putBoolean("first_open", false).putBoolean("privacy_policy_accepted", true)
                .putBoolean("show_recover_data", false).putBoolean("date_idx_updated", true).apply();
        Database database = new Database(app);
        String cash = app.getString(R.string.cash);
        String card = app.getString(R.string.account_name_01);
        Functions functions = new Functions(app);
        String today = functions.getDate();
        // Cash gets 1000 in and 120.5 out (1000 − 120.5 = 879.5), and the card account gets 40 out
        // (−40); the asserts below look for these figures.
        database.writeMovement(0, cash, "Food", "120.5", "-", "", today, "10:00 am", "", "", "", true, false);
        database.writeMovement(0, cash, "Salary", "1000", "+", "", today, "11:00 am", "", "", "", true, false);
        database.writeMovement(0, card, "Food", "40", "-", "", today, "12:00 pm", "", "", "", true, false);

        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(() -> false, 2);
        // A tall list binds every card, not only those on the first screen.
        View cards = main.findViewById(R.id.recyclerView);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure so the list places its children; the 20000 px height lets
        // every card be laid out.
        cards.layout(0, 0, 1080, 20000);
        List<String> texts = texts(cards);
        Currency currency = new Currency(app);
        // The account lines are formatted with the cash account's ISO code, each with its own
        // account's symbol, so the expected strings match what the asserts look for.
        String iso = database.getISOCodeFromAccount(cash);
        assertTrue(texts.contains(app.getString(R.string.card_balance)));
        assertTrue(texts.contains(currency.format(879.5)));
        assertTrue(texts.contains(app.getString(R.string.card_accounts)));
        assertTrue(texts.contains(cash));
        assertTrue(texts.contains(currency.format(879.5, iso, database.getSymbolFromAccount(cash))));
        assertTrue(texts.contains(card));
        assertTrue(texts.contains(currency.format(-40, iso, database.getSymbolFromAccount(card))));
    }

    @Test
    public void mainScreenSavesTheLocationOfTheUser() throws Exception {
        Map<String, String[]> table = new HashMap<>();
        // The local server answers the loopback address with this city and country code.
        table.put("127.0.0.1", new String[]{"Lisbon", "prt"});
        LocationServer server = new LocationServer(table);
        // The server's address is put in the location_url system property, from which the main
        // screen's lookup is expected to read it.
        System.setProperty("location_url", server.url());
        try {
            Robolectric.buildActivity(ActivityMain.class).setup();
            // Polls for up to 40 rounds until the country code has been stored.
            idle(() -> preferences.contains("user_country_code"), 40);
        } finally {
            server.stop();
            System.clearProperty("location_url");
        }
        // Both values come back upper-cased: "Lisbon" becomes "LISBON" and "prt" becomes "PRT".
        assertEquals("LISBON", preferences.getString("user_city", ""));
        assertEquals("PRT", preferences.getString("user_country_code", ""));
    }

    @Test
    public void eachSideMenuEntryOpensItsScreen() {
        preferences.edit().putBoolean("first_open", false).putBoolean("privacy_policy_accepted", true)
                .putBoolean("show_recover_data", false).putBoolean("date_idx_updated", true).apply();
        AppCompatActivity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(() -> false, 2);
        // Each pair is a menu view id and the activity or fragment class it must show; menuHome
        // comes last, so the loop also checks the way back to home.
        Object[][] entries = {{R.id.menuAddIncome, ActivityAddRecords.class}, {R.id.menuAddExpense, ActivityAddRecords.class},
                {R.id.menuTransfer, ActivityAddRecords.class}, {R.id.menuMovementList, FragmentMovementList.class},
                {R.id.menuFrequentRecords, FragmentFrequentRecords.class}, {R.id.menuAccounts, FragmentAccounts.class},
                {R.id.menuBudgets, FragmentBudgets.class}, {R.id.menuAgenda, FragmentAgenda.class},
                {R.id.menuReportByDate, FragmentReportByDate.class}, {R.id.menuReportByCategory, FragmentReportByCategory.class},
                {R.id.menuTrends, FragmentTrends.class}, {R.id.menuSettings, FragmentSettings.class},
                {R.id.menuDatabase, ActivityDatabase.class}, {R.id.menuHelp, ActivityHelp.class},
                {R.id.menuAd, ActivityAd.class}, {R.id.menuHome, FragmentHome.class}};
        for (Object[] entry : entries) {
            main.findViewById((int) entry[0]).performClick();
            idle(() -> false, 2);
            // A started activity wins; when none was started, the class of the fragment now in
            // frameContainer is compared instead.
            Intent started = shadowOf(app).getNextStartedActivity();
            String shown = started != null ? started.getComponent().getClassName()
                    : main.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getClass().getName();
            assertEquals(((Class<?>) entry[1]).getName(), shown);
        }
    }

    @Test
    public void updateTablesMigratesTheOldTables() {
        // Opening the writable database creates the current tables, so the old Spanish-named
        // tables below sit beside them as they would before migration.
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        db.execSQL("CREATE TABLE cuentas (_id INTEGER PRIMARY KEY, cuenta TEXT, detalle TEXT, signo TEXT, icono TEXT, "
                + "ingresos REAL, gastos REAL, saldo REAL, maximo_negativo REAL, maximo_positivo REAL)");
        db.execSQL("CREATE TABLE automaticas (_id INTEGER PRIMARY KEY, regla TEXT, periodo TEXT, repetir TEXT, activo TEXT, "
                + "cuenta TEXT, categoria TEXT, cantidad REAL, tipo TEXT, detalle TEXT)");
        db.execSQL("CREATE TABLE categorias (_id INTEGER PRIMARY KEY, cuenta TEXT, categoria TEXT, signo TEXT)");
        db.execSQL("CREATE TABLE movimientos (_id INTEGER PRIMARY KEY, cuenta TEXT, categoria TEXT, cantidad TEXT, "
                + "signo TEXT, detalle TEXT, fecha TEXT, hora TEXT)");
        db.execSQL("CREATE TABLE registros (_id INTEGER PRIMARY KEY, titulo TEXT, cuenta TEXT, categoria TEXT, "
                + "cantidad TEXT, signo TEXT, detalle TEXT, fecha TEXT)");
        db.execSQL("CREATE TABLE cardviews (_id INTEGER PRIMARY KEY, id_card INTEGER, nombre TEXT, periodo INTEGER, tipo TEXT, visible TEXT, indice INTEGER)");
        // One old card with id_card 0 and visible 'no', which the checks below expect to come
        // through as show=0.
        db.execSQL("INSERT INTO cardviews (id_card, nombre, periodo, tipo, visible, indice) VALUES (0, 'Saldo', 3, '-', 'no', 0)");
        db.execSQL("INSERT INTO cuentas (cuenta, detalle, signo, icono, ingresos, gastos, saldo, maximo_negativo, maximo_positivo) "
                + "VALUES ('Wallet', 'old', '+', 'cash', 0, 0, 0, 500, 500)");
        db.execSQL("INSERT INTO categorias (cuenta, categoria, signo) VALUES ('Wallet', 'Books', '-')");
        db.execSQL("INSERT INTO movimientos (cuenta, categoria, cantidad, signo, detalle, fecha, hora) "
                + "VALUES ('Wallet', 'Books', '25.5', '-', 'novel', '03/02/2020', '09:30 am')");
        db.execSQL("INSERT INTO movimientos (cuenta, categoria, cantidad, signo, detalle, fecha, hora) "
                + "VALUES ('Wallet', 'Gift', '100', '+', '', '10/02/2020', '06:15 pm')");
        db.execSQL("INSERT INTO registros (titulo, cuenta, categoria, cantidad, signo, detalle, fecha) "
                + "VALUES ('Weekly', 'Wallet', 'Books', '10', '-', '', '03/02/2020')");

        // The extra asks the update screen to go on to the main screen once it has finished.
        Intent intent = new Intent(app, ActivityUpdateTables.class).putExtra("start_activity_main", true);
        Robolectric.buildActivity(ActivityUpdateTables.class, intent).setup();
        // Migration runs in the background, so the test polls for the started Intent and does not
        // just idle once.
        Intent next = waitNextActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        Database database = new Database(app);
        assertFalse(database.isTableExists("movimientos"));
        // Only the migrated account remains in the account list.
        assertEquals(Collections.singletonList("Wallet"), database.getListAccounts());
        // Ordering by date_idx puts the 03/02/2020 movement first, ahead of the one on 10/02/2020.
        Cursor cursor = db.rawQuery("SELECT account, category, amount, sign, date, week FROM table_movements ORDER BY date_idx", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Wallet", cursor.getString(0));
        assertEquals("Books", cursor.getString(1));
        assertEquals(25.5, cursor.getDouble(2), 0.001);
        assertEquals("03/02/2020", cursor.getString(4));
        // The migrated week must equal the week number that Functions computes for the same date.
        assertEquals(new Functions(app).getWeekInteger("03/02/2020"), cursor.getInt(5));
        cursor.close();
        assertEquals(1, count(db, "SELECT _id FROM table_categories WHERE category='Books' AND account='Wallet'"));
        assertEquals(1, count(db, "SELECT _id FROM table_records WHERE title='Weekly'"));
        // The old cards take the place of the defaults: each card once
        assertEquals(1, count(db, "SELECT _id FROM table_cardviews WHERE id_card=0 AND show=0"));
        // Equal counts of distinct ids and rows mean no card id appears twice.
        assertEquals(count(db, "SELECT DISTINCT id_card FROM table_cardviews"), count(db, "SELECT _id FROM table_cardviews"));
    }

    @Test
    public void updateWeeksAndDateIdxRecomputeMovementsWrittenWithoutThem() {
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        // Three dates spread over the year; the rows are inserted without week or date_idx, and
        // those are the two fields the update screens must fill.
        String[][] rows = {{"05/01/2021", "08:00 am"}, {"20/06/2021", "09:45 pm"}, {"31/12/2021", "11:59 am"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("account", app.getString(R.string.cash));
            values.put("amount", 10);
            values.put("sign", "-");
            values.put("date", row[0]);
            values.put("time", row[1]);
            values.put("transfer", 0);
            db.insert("table_movements", null, values);
        }

        Robolectric.buildActivity(ActivityUpdateWeeks.class).setup();
        // Both update screens are started back to back, and one shared wait covers them.
        Robolectric.buildActivity(ActivityUpdateDateIdx.class).setup();
        Functions functions = new Functions(app);
        // A row with week 0 or an empty date_idx is still unprocessed; the wait ends when none is
        // left or after 40 rounds.
        idle(() -> count(db, "SELECT _id FROM table_movements WHERE week=0 OR date_idx=''") == 0, 40);

        for (String[] row : rows) {
            Cursor cursor = db.rawQuery("SELECT week, date_idx FROM table_movements WHERE date=?", new String[]{row[0]});
            cursor.moveToFirst();
            assertEquals(functions.getWeekInteger(row[0]), cursor.getInt(0));
            // Each stored date_idx must match what Functions computes from the row's own date and
            // time.
            assertEquals(functions.getDateIdx(row[0], row[1]), cursor.getString(1));
            cursor.close();
        }
    }

    @Test
    public void tourPointsAtTheAddButtonOnlyOnTheFirstOpenOfHome() {
        // Accepted ahead, so the privacy page does not take the place of the main screen
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        ViewPager2 pager = welcome.findViewById(R.id.viewPager);
        // Jumps to the last of the three pages with no animation, so the button that leaves the
        // welcome pages can be clicked.
        pager.setCurrentItem(2, false);
        idle(() -> false, 1);
        welcome.findViewById(R.id.imageButton).performClick();
        Intent main = waitNextActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

        // Building the main screen from the welcome screen's Intent is the first open of home,
        // which must show the tour.
        Activity home = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
        idle(() -> false, 2);
        TapTargetView tour = tour(home);
        assertNotNull(tour);
        // A tap away from the add button ends the tour
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(tour(home));

        // A second main screen, built without that Intent, must not bring the tour back.
        Activity again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(() -> false, 2);
        assertNull(tour(again));
    }

    /**
     * The tour, when shown, is the top child of the decor view, so only the last child is checked;
     * any other view on top gives null.
     */
    private static TapTargetView tour(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    /**
     * Counts the rows a query returns and closes the cursor before returning.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Advances the main looper by one second so that delayed posts run, then takes the started
     * Intent and fails the test when there is none.
     */
    private Intent nextActivity() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private Intent waitNextActivity() {
        // A one-element array lets the lambda store the Intent it polls for.
        Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 40);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Runs the main looper, giving background threads time, until done or the rounds are over.
     */
    private static void idle(BooleanSupplier done, int rounds) {
        // With a condition that is always false, all rounds run: each round adds 200 ms of looper
        // time and 50 ms of real sleep, so 40 rounds give 8 s and 2 s.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the caller's asserts then decide the
                // outcome.
                return;
            }
        }
    }

    /**
     * Depth-first, so texts come in view-tree order; subclasses of TextView such as EditText and
     * Button are collected too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
