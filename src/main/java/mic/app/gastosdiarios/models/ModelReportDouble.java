package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

/**
 * A row of the report by date with income and expense, or an ad row. The title also serves as
 * the index the report searches rows by; the date is the value the row filters movements with.
 */
public class ModelReportDouble {

    private String title;
    private String label;
    private String date;
    private double income;
    private double expense;
    private AdView adView;

    public ModelReportDouble(String title, String label, String date, double income, double expense) {
        this.title = title;
        this.label = label;
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    /**
     * Ad row: title and label stay null and income and expense stay 0, so getIndex() returns null
     * for it; only the date is kept.
     */
    public ModelReportDouble(AdView adView, String date) {
        this.adView = adView;
        this.date = date;
    }

    /**
     * This is the only test for an ad row; the data constructor always leaves adView null.
     */
    public boolean isAd() {
        return adView != null;
    }

    public AdView getAdView() {
        return adView;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle(). Title has no setter, so a row's index never changes after
     * construction.
     */
    public String getIndex() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExpense() {
        return expense;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }
}
