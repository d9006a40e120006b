package mic.app.gastosdiarios.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row written to a spreadsheet: a movement (date, time, account, category, detail, income,
 * expense) or a report line (concept with its amount, or with its income and expense).
 * The period is the row number.
 */
public class ModelExport {

    private final int period;
    private String date;
    private String time;
    private String account;
    private String category;
    private String concept;
    private String detail;
    private double amount;
    private double income;
    private double expense;

    /**
     * Each constructor fills only its own fields; the rest stay null or 0.
     */
    public ModelExport(int period, String date, String time, String account, String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.income = income;
        this.expense = expense;
    }

    public ModelExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    // A category line of the trends export: the concept is empty, the category carries the amount.
    public ModelExport(int period, String concept, String category, double amount) {
        this.period = period;
        this.concept = concept;
        this.category = category;
        this.amount = amount;
    }

    public ModelExport(int period, String concept, double income, double expense, String detail) {
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        this.detail = detail;
    }

    public int getPeriod() {
        return period;
    }

    // The date is kept as stored (dd/MM/yyyy) and read as a Date for the date cells.
    public Date getDate() {
        return parse(date, "dd/MM/yyyy");
    }

    // The time is kept in the app format, 12 hours ("12:22 pm") or 24 hours ("14:05").
    public Date getTime() {
        Date value = parse(time, "hh:mm a");
        // The 12-hour pattern fails on "14:05" because the am/pm field is missing, so that text
        // falls back to HH:mm. Both results fall on the epoch day, since only the time is parsed.
        return value != null ? value : parse(time, "HH:mm");
    }

    /**
     * Returns null when the text is null or does not match. A new formatter is made per call
     * because SimpleDateFormat is not thread-safe. Locale.US makes the am/pm markers parse as
     * "am"/"pm" whatever the device language.
     */
    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getCategory() {
        return category;
    }

    public String getConcept() {
        return concept;
    }

    public String getDetail() {
        return detail;
    }

    public double getAmount() {
        return amount;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    /**
     * For example, income 100 and expense 40 give 60; rows built with only an amount give 0.
     */
    public double getBalance() {
        return income - expense;
    }
}
