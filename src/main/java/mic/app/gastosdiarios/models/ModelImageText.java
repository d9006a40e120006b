package mic.app.gastosdiarios.models;

/**
 * An option with an icon and a text. The text is either given as it is, or as a string resource
 * (then getText() is null and getStringRes() holds the resource).
 */
public class ModelImageText {

    private String text;
    private int stringRes;
    private final int resource;
    private boolean checked;

    /**
     * Icon first here, while the String constructor takes the text first; text stays null.
     */
    public ModelImageText(int resource, int stringRes) {
        this.resource = resource;
        this.stringRes = stringRes;
    }

    /**
     * stringRes stays 0 here, and checked starts false for both forms.
     */
    public ModelImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
    }

    public String getText() {
        return text;
    }

    public int getStringRes() {
        return stringRes;
    }

    public int getResource() {
        return resource;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
