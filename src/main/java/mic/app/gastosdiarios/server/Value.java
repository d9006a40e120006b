package mic.app.gastosdiarios.server;

/**
 * An id of a JSON backup with the name it stands for; an extra also carries its account name.
 */
public class Value {

    private final int id;
    private final String name;
    /**
     * Defaults to empty, not null, so a value built without an account name still returns a
     * string.
     */
    private String nameAccount = "";

    public Value(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Value(int id, String name, String nameAccount) {
        this.id = id;
        this.name = name;
        this.nameAccount = nameAccount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAccount() {
        return nameAccount;
    }
}
