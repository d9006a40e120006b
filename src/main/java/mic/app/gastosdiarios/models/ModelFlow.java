package mic.app.gastosdiarios.models;

/**
 * One point of the flow chart: a date label with its income and expense.
 */
public class ModelFlow {

    private final String date;
    private final double income;
    private final double expense;

    /**
     * All values are fixed at construction. The date label is shown as it is and never parsed
     * here.
     */
    public ModelFlow(String date, double income, double expense) {
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    public String getDate() {
        return date;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }
}
