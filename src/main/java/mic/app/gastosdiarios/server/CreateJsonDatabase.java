package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that sends the whole database (as the tables of a JSON backup) to the Daily Expenses 4
 * server.
 */
public class CreateJsonDatabase {

    private static final String TAG = "CREATE_JSON_DATABASE";
    private final Context context;

    public CreateJsonDatabase(Context context) {
        this.context = context;
    }

    /**
     * Only a JSONException is caught and logged, so a partly filled object can be returned.
     */
    public JSONObject getParamsDatabase(int pkSubscription, int version, String email) {

        JSONObject params = new JSONObject();

        try {

            params.put("type_request", "json_database");
            params.put("server", "MAIN");
            params.put("set", "database");
            params.put("pk_subscription", pkSubscription);
            params.put("version", version);
            params.put("email", email);
            // The subscription key doubles as the id_backup of every record in content.
            params.put("content", new CreateJsonBackup(context).getTables(String.valueOf(pkSubscription)));

        } catch (JSONException e) {
            // If getTables throws, the keys put above stay and content is left out.
            Log.e(TAG, "getParamsDatabase() " + e.getMessage());
        }

        return params;
    }
}
