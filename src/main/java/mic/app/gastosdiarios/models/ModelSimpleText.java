package mic.app.gastosdiarios.models;

/**
 * A plain text option with a selected flag.
 */
public class ModelSimpleText {

    private final String text;
    /**
     * Both fields are final, so a changed selection needs a new instance.
     */
    private final boolean selected;

    public ModelSimpleText(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }
}
