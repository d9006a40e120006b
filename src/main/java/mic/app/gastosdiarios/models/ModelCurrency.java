/*
 * Pairs a currency's ISO code and symbol, both fixed once built, with a selected flag that
 * setSelected may change later.
 */
package mic.app.gastosdiarios.models;

/**
 * A currency of table_currencies; selected marks the current one in a picker.
 */
public class ModelCurrency {

    private final String isoCode;
    private final String symbol;
    /**
     * Not final, unlike the code and symbol, so it can be flipped without replacing the object.
     */
    private boolean selected;

    public ModelCurrency(String isoCode, String symbol, boolean selected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.selected = selected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
