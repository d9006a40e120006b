package mic.app.gastosdiarios.models;

import mic.app.gastosdiarios.R;

/**
 * A card of the home screen as kept in table_cardviews: its kind (id_card)
 * and whether it is shown. The title follows from the kind, so it is always in the app language.
 * Kinds 6, 7 and 8 are the cards with the add buttons.
 */
public class ModelCardview {

    private final int idCard;
    private boolean show;

    /**
     * The number argument is not stored. Only show can change after construction; the kind stays
     * fixed.
     */
    public ModelCardview(int idCard, int number, boolean show) {
        this.idCard = idCard;
        this.show = show;
    }

    public int getIdCard() {
        return idCard;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Returns a string resource id, not text. Kind 8 and any id outside 0 to 7 get
     * card_buttons_03.
     */
    public int getTitle() {
        switch (idCard) {
            case 0:
                return R.string.card_balance;
            case 1:
                return R.string.card_expenses;
            case 2:
                return R.string.card_incomes;
            case 3:
                return R.string.card_accounts;
            case 4:
                return R.string.card_budgets;
            case 5:
                return R.string.card_flow;
            case 6:
                return R.string.card_buttons_01;
            case 7:
                return R.string.card_buttons_02;
            default:
                return R.string.card_buttons_03;
        }
    }
}
