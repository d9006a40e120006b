/*
 * Checks the Database sums and balances over two accounts, a date range and a transfer. setUp
 * writes Wallet with an opening 100 and sign "+" and Bank with an opening 40 and sign "-", which
 * the asserted sums count as −40. Tests write movements through a helper, choose which accounts
 * are selected, and compare the balance built from the initial balance plus incomes minus
 * expenses.
 */
package mic.app.gastosdiarios.files;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Tolerance for comparing double sums such as 12.5 and 42.5.
     */
    private static final double DELTA = 0.001;

    private Context context;
    private Database database;
    private Functions functions;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        functions = new Functions(context);
        // Wallet starts with 100, Bank is a debt account starting at 40
        database.writeAccount(0, "Wallet", "", 100, "+", "USD", 1.0, "cash", 0, 0, 0, 1000, 1000, true, true, false);
        database.writeAccount(0, "Bank", "", 40, "-", "USD", 1.0, "cash", 0, 0, 0, 1000, 1000, true, true, false);
    }

    private void write(String account, String category, String amount, String sign, String date, String time) {
        // Every movement takes its date_idx from getUniqueDateIdx for its own date and time, as
        // the range filter below depends on that field.
        database.writeMovement(0, account, category, amount, sign, "", date, time,
                database.getUniqueDateIdx(date, time), "", "", false, false);
    }

    // Balance of the selected accounts, as the summaries compute it
    private double balance() {
        // An empty filter sums every movement of the selected accounts; the third argument is
        // passed as written.
        return database.getInitialBalance() + database.getSumMultiCurrency("+", "", "test")
                - database.getSumMultiCurrency("-", "", "test");
    }

    private void selectOnly(String account) {
        // Clearing first makes the named account the only one selected.
        database.unSelectAllAccounts();
        database.selectAccount(account);
    }

    @Test
    public void balancesAndSumsForADateRange() {
        write("Wallet", "Salary", "500", "+", "01/03/2025", "08:00 am");
        write("Wallet", "Food", "30", "-", "02/03/2025", "09:15 pm");
        write("Wallet", "Food", "12.5", "-", "02/04/2025", "09:15 pm");
        write("Bank", "Rent", "200", "-", "10/03/2025", "10:00 am");
        write("Bank", "Sales", "50", "+", "15/04/2025", "10:00 am");
        // Transfer of 120 from Wallet to Bank: two movements sharing one date_idx
        String dateIdx = database.getUniqueDateIdx("05/03/2025", "11:00 am");
        String transfer = context.getString(R.string.transfer);
        database.writeMovement(0, "Wallet", transfer, "120", "-", "", "05/03/2025", "11:00 am", dateIdx, "", "", true, true);
        database.writeMovement(0, "Bank", transfer, "120", "+", "", "05/03/2025", "11:00 am", dateIdx, "", "", true, true);

        selectOnly("Wallet");
        // Wallet: 100 + 500 − 30 − 12.5 − 120 = 437.5, with the transfer out counted as an
        // expense.
        assertEquals(100 + 500 - 30 - 12.5 - 120, balance(), DELTA);
        selectOnly("Bank");
        // Bank: −40 + 50 + 120 − 200 = −70.
        assertEquals(-40 + 50 + 120 - 200, balance(), DELTA);

        database.unSelectAllAccounts();
        database.selectAccount("Wallet");
        database.selectAccount("Bank");
        // With both accounts selected, the transfer's 120 in and 120 out cancel: 100 − 40 + 500 +
        // 50 − 30 − 12.5 − 200 = 367.5.
        assertEquals(100 - 40 + 500 + 50 - 30 - 12.5 - 200, balance(), DELTA);

        // March only, with and without transfers
        String march = "date_idx BETWEEN '" + functions.getDateIdx("01/03/2025", "00:00:00")
                + "' AND '" + functions.getDateIdx("31/03/2025", "23:59:59") + "'";
        // March incomes are 500 + 120 = 620 and expenses are 30 + 200 + 120 = 350; leaving out
        // transfers gives 500 and 230.
        assertEquals(620, database.getSumMultiCurrency("+", march, "test"), DELTA);
        assertEquals(350, database.getSumMultiCurrency("-", march, "test"), DELTA);
        assertEquals(500, database.getSumMultiCurrency("+", march + " AND transfer='0'", "test"), DELTA);
        assertEquals(230, database.getSumMultiCurrency("-", march + " AND transfer='0'", "test"), DELTA);
        // Wallet's non-transfer expenses in 2025 are 30 + 12.5 = 42.5, including April.
        assertEquals(42.5, database.getSum("-", "account='Wallet' AND year='2025' AND transfer='0'"), DELTA);
        // Only March and April of 2025 have movements.
        assertEquals(Arrays.asList(3, 4), database.getMonths(2025));
    }
}
