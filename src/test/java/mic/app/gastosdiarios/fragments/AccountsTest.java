/*
 * Drives the accounts screen of the main activity the way a user would, then checks the outcome in
 * the table_accounts and table_movements tables as well as in the views. Each test builds a fresh
 * ActivityMain. Tests that need exchange rates first start a local ExchangeRateServer and pass its
 * URL through the exchange_rate_url system property, and tearDown stops that server. Saves, list
 * reads and rate lookups finish off the main thread, so the helpers poll with waitFor and drain
 * the main looper between checks. Most helpers act on the most recently shown dialog, so the order
 * of clicks decides which dialog the next helper reaches.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.BalanceCalculator;
import mic.app.gastosdiarios.utils.Functions;
import servers.ExchangeRateServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ActivityMain activity;
    private FragmentAccounts fragment;
    private Database db;
    /**
     * Stays null in tests that need no rate service, and tearDown uses that to skip the shutdown.
     */
    private ExchangeRateServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            // System properties belong to the whole JVM, so clearing this one keeps one test's
            // server URL from reaching the next test.
            System.clearProperty("exchange_rate_url");
        }
    }

    private void openAccounts() {
        // setup() takes the activity through create, start and resume, so the menu views exist
        // before the click.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.findViewById(R.id.menuAccounts).performClick();
        // Idling runs the posted fragment transaction, so findFragmentById then returns the
        // accounts fragment; any other fragment in the container makes the cast throw.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (FragmentAccounts) activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        db = new Database(activity);
        // The list becomes visible only after the first background read, so waiting here means its
        // rows are present for the helpers below.
        waitFor(() -> fragment.getView().findViewById(R.id.listAccounts).getVisibility() == View.VISIBLE);
    }

    // Saves, reads and rate requests run on other threads and post back to the main looper.
    private void waitFor(BooleanSupplier condition) {
        // Deadline of 10 seconds; the assertTrue fails the test with "timed out" instead of
        // letting it loop forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the callbacks posted so far, then sleeps 10 ms so worker threads can
            // move on; an interrupt becomes an AssertionError and fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The column name is concatenated into the SQL, so callers pass a bare column name, while the
     * account name is bound as a parameter. A missing row gives NaN, and NaN compares unequal to
     * every number, so a waitFor on an account that was never written keeps polling until the
     * timeout.
     */
    private double accountValue(String column, String account) {
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM table_accounts WHERE account=?", new String[]{account});
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : Double.NaN;
        cursor.close();
        return value;
    }

    /**
     * The where clause is raw SQL with its string values inlined; the method counts the matching
     * rows.
     */
    private int movements(String where) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM table_movements WHERE " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // The row taps and the add button pass the licence check first; the tests start behind it.
    private void call(String method, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod needs the exact parameter types (boolean.class, not Boolean.class),
        // and setAccessible allows a private method to be called; anything the method throws comes
        // back wrapped in InvocationTargetException.
        Method m = FragmentAccounts.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        m.invoke(fragment, args);
    }

    /**
     * Builds a fresh row view for each position by passing a null convertView, then compares its
     * textAccount text. It returns -1 when no row matches, and rowAction's waitFor treats that as
     * "not listed yet".
     */
    private int rowOf(ListView list, String account) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textAccount)).getText().toString().equals(account)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * action is a position in the row's action list; the tests below use 0 edit, 1 delete, 2
     * details and 3 reset.
     */
    private void rowAction(String account, int action) throws Exception {
        ListView list = fragment.getView().findViewById(R.id.listAccounts);
        waitFor(() -> list.getVisibility() == View.VISIBLE && rowOf(list, account) >= 0);
        int position = rowOf(list, account);
        // getItemId moves the list cursor to the row, as a tap does
        long id = list.getAdapter().getItemId(position);
        call("showListActions", new Class<?>[]{View.class, long.class}, list.getAdapter().getView(position, null, list), id);
        // the list may draw another row before an action is picked
        list.getAdapter().getView(position == 0 ? 1 : 0, null, list);
        ListView actions = dialog().findViewById(R.id.listView);
        // Only the position picks the action; no row view is passed.
        actions.performItemClick(null, action, 0);
    }

    /**
     * The spinner opens a chooser dialog whose rows are matched by their textName text. An unknown
     * account throws at once instead of timing out later.
     */
    private void pick(TextView spinner, String account) {
        spinner.performClick();
        ListView list = dialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.textName).getText().toString().equals(account)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no account " + account);
    }

    // The toolbar menu of the accounts screen: 0 transfer, 1 update the exchange rates.
    private void menu(int item) {
        // The popup is taken as the latest popup window of the application shadow, and its content
        // view is the ListView of menu items.
        ActivityMain.actionButtonMenu.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, 0);
    }

    /**
     * Unlike pick, this matches ModelCurrency items by ISO code and keeps looping after a match.
     * When no code matches, nothing is clicked and the edit keeps its currency.
     */
    private void pickCurrency(Dialog edit, String isoCode) {
        edit.findViewById(R.id.spinnerCurrency).performClick();
        ListView currencies = dialog().findViewById(R.id.listView);
        for (int i = 0; i < currencies.getCount(); i++) {
            if (((ModelCurrency) currencies.getItemAtPosition(i)).getIsoCode().equals(isoCode)) {
                currencies.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Returns the transfer dialog. For a cross-currency transfer the save opens a further
     * confirmation dialog, which callers then reach through dialog().
     */
    private Dialog transfer(String source, String target, String amount) {
        menu(0);
        Dialog dialog = dialog();
        pick(dialog.findViewById(R.id.spinnerSource), source);
        pick(dialog.findViewById(R.id.spinnerTarget), target);
        ((EditText) dialog.findViewById(R.id.editAmount)).setText(amount);
        dialog.findViewById(R.id.buttonSave).performClick();
        return dialog;
    }

    @Test
    public void addEditDeleteAccount() throws Exception {
        // Rates per US dollar: EUR 0.5, so one euro is worth 1 / 0.5 = 2.0 dollars, the rate the
        // account should store.
        Map<String, Double> table = new HashMap<>();
        table.put("USD", 1.0);
        table.put("EUR", 0.5);
        server = new ExchangeRateServer(table);
        // Set before openAccounts so the app uses the local server from its first request.
        System.setProperty("exchange_rate_url", server.url());
        openAccounts();
        ActivityMain.actionButtonAdd.performClick();
        // An unpaid user gets the licence dialog, recognised by its textBenefits view, so the
        // editor is then opened directly with the argument true.
        assertNotNull("licence dialog", dialog().findViewById(R.id.textBenefits));

        call("showDialogEditAccount", new Class<?>[]{boolean.class}, true);
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.editAccountName)).setText("Wallet");
        ((EditText) edit.findViewById(R.id.editInitialBalance)).setText("40");
        // in euros: the rate against the app currency (USD) comes from the service
        pickCurrency(edit, "EUR");
        edit.findViewById(R.id.buttonSave).performClick();
        // Exact comparison works here because 1 / 0.5 is exactly 2.0 as a double.
        waitFor(() -> accountValue("rate", "Wallet") == 2.0);
        // the list is read again at once, which also writes the balance
        waitFor(() -> accountValue("balance", "Wallet") == 40);

        // An expense of 5 written straight to Wallet, so the edit below must carry it over.
        db.writeMovement(0, "Wallet", "Food", "5", "-", "", "10/03/2024", "10:00 am", "20240310100000", "", "", true, false);
        rowAction("Wallet", 0); // edit: renamed and back in dollars, its movement with it
        edit = dialog();
        ((EditText) edit.findViewById(R.id.editAccountName)).setText("Pocket");
        pickCurrency(edit, "USD");
        edit.findViewById(R.id.buttonSave).performClick();
        // the edit closes once the account and its movements are written
        Dialog saving = edit;
        waitFor(() -> !saving.isShowing());
        assertTrue(db.existAccount("Pocket"));
        assertFalse(db.existAccount("Wallet"));
        // Exactly one movement must now name Pocket and carry iso_code USD.
        assertEquals(1, movements("account='Pocket' AND iso_code='USD'"));

        rowAction("Pocket", 2); // details: an income account shows its current balance too
        assertTrue(dialog().findViewById(R.id.textCurrentBalance).isShown());
        dialog().dismiss();

        rowAction("Pocket", 1); // delete
        // Deleting asks for confirmation, and buttonOk gives it.
        dialog().findViewById(R.id.buttonOk).performClick();
        assertFalse(db.existAccount("Pocket"));
    }

    @Test
    public void transferMovesBalance() {
        openAccounts();
        String cash = activity.getString(R.string.cash);
        String savings = activity.getString(R.string.account_name_02);
        ListView list = fragment.getView().findViewById(R.id.listAccounts);
        // A fresh database holds these three accounts.
        assertEquals(3, list.getCount()); // the seeded accounts

        transfer(cash, savings, "25");

        // the row shows the new balance once the list is read again
        waitFor(() -> list.getAdapter().getView(rowOf(list, savings), null, list)
                .<TextView>findViewById(R.id.textBalance).getText().toString().contains("25.00"));
        // Both accounts start at 0, so the 25 leaves the source at -25 and the target at +25. The
        // transfer writes two movements flagged transfer=1: '-' on the source and '+' on the
        // target.
        assertEquals(25, accountValue("balance", savings), 0.001);
        assertEquals(-25, accountValue("balance", cash), 0.001);
        assertEquals(2, movements("transfer=1"));
        assertEquals(1, movements("transfer=1 AND sign='-' AND amount=25 AND account='" + cash + "'"));
        assertEquals(1, movements("transfer=1 AND sign='+' AND amount=25 AND account='" + savings + "'"));
    }

    @Test
    public void exchangeRatesFromServiceConvertTransfer() throws Exception {
        Map<String, Double> table = new HashMap<>();
        table.put("USD", 1.0);
        table.put("EUR", 0.5);
        server = new ExchangeRateServer(table);
        System.setProperty("exchange_rate_url", server.url());
        openAccounts();
        // Stored with rate 1.0, so only the rate update below can turn it into 2.0.
        db.writeAccount(0, "Euros", "", 0, "+", "EUR", 1.0, "cash", 0, 0, 0, 1000, 1000, true, true, false);
        String cash = activity.getString(R.string.cash);

        // rates of the foreign accounts against the app currency (USD)
        menu(1);
        waitFor(() -> accountValue("rate", "Euros") == 2.0);

        // 100 USD reach the EUR account as 50 EUR
        transfer(cash, "Euros", "100");
        // The confirmation's target amount is filled in asynchronously: 100 dollars at a rate of
        // 2.0 dollars per euro gives 100 / 2.0 = 50 euros.
        EditText editTarget = dialog().findViewById(R.id.editTargetAmount);
        waitFor(() -> !editTarget.getText().toString().isEmpty());
        assertEquals(50, Double.parseDouble(editTarget.getText().toString()), 0.001);
        dialog().findViewById(R.id.buttonOk).performClick();

        waitFor(() -> accountValue("balance", "Euros") == 50);
        // The source is charged in its own currency, the full 100.
        assertEquals(-100, accountValue("balance", cash), 0.001);
    }

    @Test
    public void resetRemovesMovements() throws Exception {
        openAccounts();
        String cash = activity.getString(R.string.cash);
        // An expense of 30 on cash; updateOnBackground recomputes the balances, which gives -30.
        db.writeMovement(0, cash, "Food", "30", "-", "", "10/03/2024", "10:00 am",
                "20240310100000", "", "", true, false);
        fragment.updateOnBackground();
        waitFor(() -> accountValue("balance", cash) == -30);

        rowAction(cash, 3); // reset
        dialog().findViewById(R.id.buttonOk).performClick();

        // The reset removes every movement of cash, and the balance then goes back to 0.
        assertEquals(0, movements("account='" + cash + "'"));
        waitFor(() -> accountValue("balance", cash) == 0);
    }

    // Home's account popup: the accounts, then "several accounts", then "all accounts".
    private void chooseOnHome(String row) {
        // The card opens a popup that lists each account, then "several accounts", then "all
        // accounts".
        activity.findViewById(R.id.cardCurrentAccount).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // "several" maps to the second-to-last row and "all" to the last. Any other value starts
        // at -1, which turns on the name search below.
        int position = row.equals("several") ? list.getCount() - 2 : row.equals("all") ? list.getCount() - 1 : -1;
        // The search stops at the first match; when nothing matches, position stays -1.
        for (int i = 0; position < 0 && i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.textName).getText().toString().equals(row)) {
                position = i;
            }
        }
        list.performItemClick(null, position, 0);
    }

    @Test
    public void chooseShownAccounts() {
        // No screen is opened here; the test works on the home view that setup() shows.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        db = new Database(activity);
        String cash = activity.getString(R.string.cash);
        String card = activity.getString(R.string.account_name_01);
        String savings = activity.getString(R.string.account_name_02);
        String today = new Functions(activity).getDate();
        // Both movements are dated today, so the totals after setToday include them: 10 on cash
        // and 30 on savings.
        db.writeMovement(0, cash, "Food", "10", "-", "", today, "10:00 am", db.getUniqueDateIdx(today, "10:00 am"), "", "", true, false);
        db.writeMovement(0, savings, "Food", "30", "-", "", today, "11:00 am", db.getUniqueDateIdx(today, "11:00 am"), "", "", true, false);
        // getTotal follows the current account selection, so the same calculator gives 30 for
        // savings alone and 10 + 30 = 40 for all accounts.
        BalanceCalculator balance = new BalanceCalculator(activity);
        balance.setToday();

        chooseOnHome(savings);
        assertEquals(Collections.singletonList(savings), db.getListSelectedAccounts());
        assertEquals(30, balance.getTotal("-"), 0.001);

        chooseOnHome("all");
        assertEquals(3, db.getListSelectedAccounts().size());
        assertEquals(40, balance.getTotal("-"), 0.001);

        // several: tapping toggles, so cash and savings stay selected
        chooseOnHome("several");
        Dialog dialog = dialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Clicking card toggles it off, which leaves cash and savings: two accounts.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.textName).getText().toString().equals(card)) {
                list.performItemClick(null, i, 0);
            }
        }
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(2, db.getListSelectedAccounts().size());
        assertFalse(db.getListSelectedAccounts().contains(card));
    }

    @Test
    public void crossCurrencyTransferOnAddScreen() throws Exception {
        Map<String, Double> table = new HashMap<>();
        table.put("USD", 1.0);
        table.put("MXN", 17.0);
        server = new ExchangeRateServer(table);
        System.setProperty("exchange_rate_url", server.url());
        db = new Database(RuntimeEnvironment.getApplication());
        db.writeAccount(0, "Pesos", "", 0, "+", "MXN", 1.0, "cash", 0, 0, 0, 1000, 1000, true, true, false);
        String cash = RuntimeEnvironment.getApplication().getString(R.string.cash);
        // Stored before the activity is built; the test relies on it to have FragmentTransfer
        // created with its view laid out.
        new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putInt("pager_index", 2).apply();

        ActivityAddRecords addRecords = Robolectric.buildActivity(ActivityAddRecords.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // page stays null when no FragmentTransfer is attached.
        for (Fragment f : addRecords.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTransfer) page = f.getView();
        }
        pick(page.findViewById(R.id.spinnerSource), cash);
        pick(page.findViewById(R.id.spinnerTarget), "Pesos");
        ((EditText) page.findViewById(R.id.editAmount)).setText("10");
        page.findViewById(R.id.buttonSave).performClick();

        EditText editTarget = dialog().findViewById(R.id.editTargetAmount);
        waitFor(() -> !editTarget.getText().toString().isEmpty());
        dialog().findViewById(R.id.buttonOk).performClick();

        assertEquals(1, movements("transfer=1 AND sign='-' AND amount=10 AND account='" + cash + "'"));
        // At 17 pesos per dollar, 10 dollars reach Pesos as 10 × 17 = 170.
        assertEquals(1, movements("transfer=1 AND sign='+' AND amount=170 AND account='Pesos'"));
    }
}
