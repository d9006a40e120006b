package mic.app.gastosdiarios.models;

import java.util.List;

/**
 * A section of the icon gallery: a title and its icons.
 */
public class ModelSection {

    private final String title;
    private final List<ModelIcon> listIcons;

    public ModelSection(String title, List<ModelIcon> listIcons) {
        this.title = title;
        // The list is kept by reference, not copied, so later changes to it show in the section.
        this.listIcons = listIcons;
    }

    public String getTitle() {
        return title;
    }

    public List<ModelIcon> getListIcons() {
        return listIcons;
    }
}
