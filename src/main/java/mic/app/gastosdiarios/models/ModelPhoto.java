package mic.app.gastosdiarios.models;

/**
 * A photo attached to a movement, by its URI.
 */
public class ModelPhoto {

    private final String uri;

    /**
     * The URI is stored as given; nothing here parses or checks it.
     */
    public ModelPhoto(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
