package mic.app.gastosdiarios.models;

/**
 * One line of the credits list.
 */
public class ModelContribution {

    private final String text;

    /**
     * The text is fixed at construction and shown as it is.
     */
    public ModelContribution(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
