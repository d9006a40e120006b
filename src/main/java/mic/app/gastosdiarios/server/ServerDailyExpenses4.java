/*
 * Volley client that logs a user in and uploads the local database as JSON. requestSearchUser
 * posts a login body built by getParamsLogin and getJsonUser, and on success saves the returned
 * token in shared preferences. requestSendDatabase later reads the saved token into the x-token
 * header. Both requests go through sendRequest and report through OnResponseUser or
 * OnResponseServer, where completed is false only on a Volley error. The JSON helpers log parse
 * failures and return empty defaults instead of throwing.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDailyExpenses4 {

    private static final String TAG = "SERVER_DE4";
    /**
     * Default endpoint: both requests read the system property de4_server_url first and fall back
     * to this value.
     */
    public static final String ROOT = "https://backend.app-service.example/api_2.0/request.php";
    private final Context context;
    private final SharedPreferences preferences;

    public ServerDailyExpenses4(Context context) {

        this.context = context;
        preferences = new Functions(context).getSharedPreferences();
    }

    /**
     * Reads the token at call time, so the header holds whatever the last successful search saved,
     * or an empty string if nothing was saved.
     */
    private Map<String, String> getHeaders() {

        String token = preferences.getString("token", "");

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-token", token);

        return headers;
    }

    /**
     * Only a JSONException from put is caught and logged, so a partly filled object can still be
     * returned.
     */
    private JSONObject getJsonUser(String email, String password, int service) {

        JSONObject jsonUser = new JSONObject();

        try {
            jsonUser.put("table", "user_accounts");
            jsonUser.put("email", email);
            jsonUser.put("password",password);
            jsonUser.put("service", service);

        } catch (JSONException e) {
            Log.e(TAG, "getJsonUSer(): " + e.getMessage());
        }

        return jsonUser;
    }

    /**
     * A missing or JSON-null message gives an empty string, and a JSONException is logged and also
     * gives an empty string.
     */
    private String getMessage(JSONObject response) {

        String message = "";

        try {

            if (response.has("message") && !response.isNull("message"))
                message = response.getString("message");

        } catch (JSONException e) {
            Log.e(TAG, "getMessage(): " + e.getMessage());
        }

        return message;
    }

    /**
     * The login body nests the user object under user, and device is always sent as an empty
     * object.
     */
    private JSONObject getParamsLogin(String email, String password, int service) {

        JSONObject params = new JSONObject();

        try {

            params.put("type_request","json_login");
            params.put("server","MAIN");
            params.put("get", "login");
            params.put("user", getJsonUser(email, password, service));
            params.put("device", new JSONObject());

        } catch (JSONException e) {
            Log.e(TAG, "getParamsLogin() " + e.getMessage());
        }

        return params;
    }

    /**
     * Same missing-or-null fallback as getMessage, for any key; used to read pk_subscription.
     */
    private String getString(JSONObject json, String key) {

        String value = "";

        try {

            if (json.has(key) && !json.isNull(key))
                value = json.getString(key);

        } catch (JSONException e) {
            Log.e(TAG, "getString(): " + e.getMessage());
        }

        return value;
    }

    /**
     * The status check decides success, and found is read separately. For example, {status:1,
     * found:1, token:"t", data:{subscription:[{pk_subscription:"7"}]}} saves "t" and reports
     * (true, true, "7"). Any other status reports (true, false, server message) and leaves the
     * stored token unchanged.
     */
    private void handleSearchUserResponse(OnResponseUser callback, JSONObject response) {

        // Si se completo con exito
        if (success(response)) {

            String token = getToken(response);
            JSONObject data = getData(response);
            JSONArray subscription = getSubscription(data);
            String pkSubscription = getPkSubscription(subscription);

            // A successful response without a token overwrites the stored token with an empty
            // string.
            preferences.edit().putString("token", token).apply();

            callback.onResponse(true, found(response), pkSubscription);
            return;
        }

        callback.onResponse(true, false, getMessage(response));
    }

    /**
     * The log is skipped when the error has no message, but that null message is still passed to
     * the callback.
     */
    private static void handleSearchUserError(OnResponseUser callback, VolleyError error) {

        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());

        // Enviar
        callback.onResponse(false, false, error.getMessage());
    }

    /**
     * On success the message is built from the key passed in, not from the response, for example
     * "subscription: 7". Otherwise it is the server's message.
     */
    private void handleSendDatabaseResponse(OnResponseServer callback, int pkSubscription, JSONObject response) {

        Log.i(TAG, "response: " + response);

        if (success(response))
            callback.onResponse(true, "subscription: " + pkSubscription);

        else
            // Enviar
            callback.onResponse(true, getMessage(response));
    }

    /**
     * A NullPointerException raised in the logging or the callback is turned into a callback call
     * with an empty message.
     */
    private static void handleSendDatabaseError(OnResponseServer callback, VolleyError error) {

        try {

            if (error.getMessage() != null)
                Log.e(TAG, error.getMessage());

            callback.onResponse(false, error.getMessage());

        } catch (NullPointerException e) {
            callback.onResponse(false, "");
        }
    }

    /**
     * Every request gets the same policy: initial timeout 0 with Volley's default retry count and
     * backoff multiplier. Queuing returns at once, and the handlers run later.
     */
    private void sendRequest(JsonObjectRequest jsonRequest) {

        // Evitar repetir automaticamente
        jsonRequest.setRetryPolicy(new
                DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Status must be exactly 1. A missing or non-numeric status is logged and counts as failure.
     */
    private boolean success(JSONObject response) {

        boolean success = false;

        try {
            // Servidor respondio correctamente
            success = response.getInt("status") == 1;

        } catch (JSONException e) {
            Log.e(TAG, "success(): " + e.getMessage());
        }

        return success;
    }

    /**
     * Writes the bytes to a file with that name in FileManager's temporary folder, replacing any
     * existing content. An IOException is only logged, so the caller is not told that the write
     * failed.
     */
    private void writeToFile(String filename, byte[] bytes) {

        Log.i(TAG, "writeToFile()");

        try {

            File folderTemporary = new FileManager(context).getFolderTemporary();

            // Directorio temporal de la aplicacion para la copia de seguridad
            File outputFile = new File(folderTemporary, filename);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(bytes);
            outputStream.close();

        } catch (IOException e) {
            Log.e(TAG, "writeToFile(): " + e.getMessage());
        }
    }

    /**
     * Only found equal to 1 counts as found. A missing or non-numeric field is logged and gives
     * false.
     */
    public boolean found(JSONObject response) {

        boolean found = false;

        try {

            found = response.getInt("found") == 1;

        } catch (JSONException e) {
            Log.e(TAG, "found(): " + e.getMessage());
        }

        return found;
    }

    /**
     * Missing, null or non-object data gives an empty object, which sends getSubscription into its
     * own empty fallback.
     */
    public JSONObject getData(JSONObject response) {

        JSONObject data;

        try {

            if (response.has("data") && !response.isNull("data"))
                data = response.getJSONObject("data");

            else data = new JSONObject();

        } catch (JSONException e) {
            data = new JSONObject();
        }

        return data;
    }

    /**
     * Only the first subscription is read. An empty array makes getJSONObject(0) throw, which is
     * logged and gives an empty string.
     */
    public String getPkSubscription(JSONArray subscription) {

        String pkSubscription = "";

        try {
            JSONObject firstSubscription = subscription.getJSONObject(0);
            pkSubscription = getString(firstSubscription, "pk_subscription");

        } catch (JSONException e) {
            Log.e(TAG, "getFkSubscription(): " + e.getMessage());
        }

        return pkSubscription;
    }

    /**
     * A missing or non-array subscription gives an empty array, so getPkSubscription then returns
     * an empty string.
     */
    public JSONArray getSubscription(JSONObject data) {

        JSONArray subscription;

        try {

            subscription = data.getJSONArray("subscription");

        } catch (JSONException e) {
            Log.e(TAG, "getSubscription(): " + e.getMessage());
            subscription = new JSONArray();
        }

        return subscription;
    }

    public String getToken(JSONObject response) {

        String token = "";

        try {

            if (response.has("token") && !response.isNull("token"))
                token = response.getString("token");

        } catch (JSONException e) {
            Log.e(TAG, "getToken(): " + e.getMessage());
        }

        return token;
    }

    /**
     * The login request carries no custom headers. Its result, and the saved token, arrive through
     * handleSearchUserResponse or handleSearchUserError.
     */
    public void requestSearchUser(String email, String password, int service, OnResponseUser callback) {

        Log.i(TAG, "requestSearchUser()");

        JSONObject params = getParamsLogin(email, password, service);

        sendRequest(new JsonObjectRequest(Request.Method.POST, System.getProperty("de4_server_url", ROOT), params,
                response -> handleSearchUserResponse(callback, response),
                error -> handleSearchUserError(callback, error)));
    }

    /**
     * Headers are read once, before the request is queued, and captured by the anonymous request,
     * so a token saved after this call is not sent.
     */
    public void requestSendDatabase(int pkSubscription, String email, OnResponseServer callback) {

        Log.i(TAG, "requestSendDatabase()");

        JSONObject params = new CreateJsonDatabase(context).getParamsDatabase(pkSubscription, 1, email);
        Map<String, String> headers = getHeaders();

        sendRequest(new JsonObjectRequest(Request.Method.POST, System.getProperty("de4_server_url", ROOT), params,
                response -> handleSendDatabaseResponse(callback, pkSubscription, response),
                error -> handleSendDatabaseError(callback, error)) {

            // Pasar cabeceras
            @Override
            public Map<String, String> getHeaders() {

                // Overriding getHeaders is how this request carries the content type and x-token
                // to the server.
                return headers;
            }
        });
    }

    /**
     * completed is false only for a Volley error. On success, message holds pk_subscription;
     * otherwise it holds the server's message or the error text, which may be null.
     */
    public interface OnResponseUser {

        void onResponse(boolean completed, boolean found, String message);
    }

    public interface OnResponseServer {

        /**
         * completed is false only for a Volley error; message is then the error text, possibly
         * null or empty.
         */
        void onResponse(boolean completed, String message);
    }
}
