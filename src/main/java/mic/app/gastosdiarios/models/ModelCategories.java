/*
 * Holds one picker entry whose identifying fields are fixed at construction; after that, only the
 * selected flag can change, through setSelected.
 */
package mic.app.gastosdiarios.models;

/**
 * A category of one account and sign in a picker list, with its icon and selected flag.
 */
public class ModelCategories {

    private final String category;
    private final String sign;
    private final String account;
    private final int resource;
    /**
     * The only field that is not final, so it is the only state that can change after the object
     * is built.
     */
    private boolean selected;

    public ModelCategories(String category, String sign, String account, int resource, boolean selected) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.resource = resource;
        this.selected = selected;
    }

    public String getCategory() {
        return category;
    }

    public String getSign() {
        return sign;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
