package mic.app.gastosdiarios.models;

import com.google.android.gms.ads.AdView;

/**
 * A row of the report by date with one amount of one sign, or an ad row. The concept also serves
 * as the index the report searches rows by; a movement row also carries its detail, account and
 * currency.
 */
public class ModelReportSimple {

    private String concept;
    private String label;
    private String date;
    private String sign;
    private double amount;
    private String detail;
    private String account;
    private String isoCode;
    private AdView adView;

    public ModelReportSimple(String concept, String label, String date, String sign, double amount) {
        this.concept = concept;
        this.label = label;
        this.date = date;
        this.sign = sign;
        this.amount = amount;
    }

    /**
     * Movement row. With the five-argument constructor, detail, account and isoCode stay null.
     */
    public ModelReportSimple(String concept, String label, String date, String sign, double amount, String detail, String account, String isoCode) {
        this(concept, label, date, sign, amount);
        this.detail = detail;
        this.account = account;
        this.isoCode = isoCode;
    }

    /**
     * Ad row: concept, label and sign stay null and amount stays 0, so getIndex() returns null;
     * isAd() tells it apart.
     */
    public ModelReportSimple(AdView adView, String date) {
        this.adView = adView;
        this.date = date;
    }

    public boolean isAd() {
        return adView != null;
    }

    public AdView getAdView() {
        return adView;
    }

    public String getConcept() {
        return concept;
    }

    /**
     * Same value as getConcept(). Concept has no setter, so the index of a row is fixed.
     */
    public String getIndex() {
        return concept;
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

    public String getSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDetail() {
        return detail;
    }

    public String getAccount() {
        return account;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
