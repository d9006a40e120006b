/*
 * Runs one server operation per launch, chosen by the integer "server_action" intent extra:
 * uploading a manual or automatic backup, listing backups to restore or delete them, mailing a
 * file, or mailing a password reminder. Most paths start with Google sign-in in onResume, continue
 * in onActivityResult, then chain Volley JSON POST requests whose callbacks start the next
 * request: search or create the user, then create a backup and send its tables, or fetch the
 * backup list. Each chain ends in showMessageFinal, which writes into whichever progress views the
 * shared fields currently point at, or in onBackPressed, which finishes the activity. listFiles
 * carries the fetched backups from the list dialog to the restore and delete requests.
 */
package mic.app.gastosdiarios.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.AppChooser;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi extends Activity {

    /**
     * Values for the "server_action" extra read in onCreate; onResume and execute switch on them.
     * REQUEST_GOOGLE_SIGN_IN is instead the request code that pairs signInGoogle with
     * onActivityResult.
     */
    public static final int UPLOAD_FILE = 0;
    public static final int SEND_EMAIL_PASSWORD = 4;
    public static final int SEND_EMAIL_FILE = 5;
    public static final int GET_FILE_LIST = 2;
    public static final int REQUEST_GOOGLE_SIGN_IN = 1001;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;

    //KEYS DATA
    public static final String KEY_ID_BACKUP = "id_backup";
    /**
     * JSON field names used in server payloads. Within this class only KEY_ID_BACKUP,
     * KEY_DATE_CREATION, KEY_CREATED_IN, KEY_ID_USER and KEY_AUTOMATIC are read or written.
     */
    public static final String KEY_ID_OPERATION = "id_operation";
    public static final String KEY_ID_ACCOUNT = "id_account";
    public static final String KEY_ID_CATEGORY = "id_category";
    public static final String KEY_NEGATIVE = "negative_limit";
    public static final String KEY_POSITIVE = "positive_limit";
    public static final String KEY_DATE_INITIAL = "initial_date";
    public static final String KEY_DATE_FINAL = "final_date";
    public static final String KEY_BALANCE_FINAL = "final_balance";
    public static final String KEY_DATE = "date_record";
    public static final String KEY_DATE_CREATION = "date_creation";
    public static final String KEY_DATE_NEXT = "next_date";
    public static final String KEY_TIME = "time_record";
    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_CREATED_IN = "created_in";
    public static final String KEY_AUTOMATIC = "automatic";
    public static final String KEY_CODE = "operation_code";
    public static final String KEY_SHOW = "show_card";
    public static final String KEY_ICON = "icon_name";
    public static final String KEY_REPEAT = "repeat_number";
    public static final String KEY_EACH = "each_number";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID_EXTRA = "id_extra";
    public static final String KEY_NAME2 = "key_name";

    /**
     * Server function names; getUrlServer appends one to the API base URL, so each selects the
     * server operation a request runs.
     */
    private static final String FUNC_DELETE_BACKUPS = "delete_backups";
    private static final String FUNC_SEARCH_USER = "search_user";
    private static final String FUNC_CREATE_USER = "create_user";
    private static final String FUNC_FORGOT_PASSWORD = "forgot_password";
    private static final String FUNC_GET_ALL_TABLES = "get_all_tables";
    private static final String FUNC_GET_BACKUPS_FROM_USER = "get_backups_from_user";
    private static final String FUNC_CREATE_BACKUP = "create_backup";
    private static final String FUNC_SAVE_ALL_TABLES = "save_all_tables";
    private static final String TAG = "SERVER_RESPONSE";

    //BACKUP KEYS
    public static final String BACKUP_ACCOUNTS = "backup_accounts";
    public static final String BACKUP_BUDGETS = "backup_budgets";
    public static final String BACKUP_CATEGORIES = "backup_categories";
    public static final String BACKUP_CURRENCIES = "backup_currencies";
    public static final String BACKUP_CARDVIEWS = "backup_cardviews";
    public static final String BACKUP_PREFERENCES = "backup_preferences";
    public static final String BACKUP_EXTRAS = "backup_extras";
    public static final String BACKUP_MOVEMENTS = "backup_movements";
    public static final String BACKUP_AUTOMATICS = "backup_automatics";
    /**
     * Filled only by processList from the last backup-list response; its order matches the list
     * adapter, so a clicked position indexes it directly, and deleteBackups sends every id it
     * holds.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();
    private SharedPreferences preferences;
    private Functions functions;
    private CustomDialog customDialog;
    /**
     * Set from the signed-in Google account in onActivityResult and shown in the backups dialog
     * header.
     */
    private String email;
    //DIALOG UPLOADING FILE
    private ProgressBar progressAction;
    private TextView textMessage;
    private TextView textEmail;
    private Button buttonClose;
    private Dialog dlgProgress;

    private Context context;
    private int action;
    /**
     * Guards onResume so the chosen operation starts once; onResume runs again when the sign-in
     * screen returns, and without this flag sign-in would loop.
     */
    private boolean isFirstOpen = true;

    /**
     * Errors are only logged here; callers decide separately whether to show anything.
     */
    private void captureException(String error, Exception e) {
        Log.e(TAG, error + ": " + e.getMessage());
    }

    /**
     * First step of an upload: asks the server for a new backup record, e.g.
     * {"id_user":"12","created_in":"V3","automatic":"1"} for an automatic backup; the returned
     * id_backup is then passed to sendTables.
     */
    private void createBackup(String idUser, boolean isAutomatic) {

        JSONObject jsonObject = new JSONObject();
        insert(KEY_ID_USER, idUser, jsonObject);
        insert(KEY_CREATED_IN, "V3", jsonObject);
        insert(KEY_AUTOMATIC, isAutomatic ? "1" : "0", jsonObject);

        Log.i(TAG, "params: " + jsonObject);
        String server = getUrlServer(FUNC_CREATE_BACKUP);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, server, jsonObject,
                response -> onCreateBackupResponse(isAutomatic, response),
                error -> onCreateBackupError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "creating_backup");
    }

    /**
     * Reached when search_user does not report success; on success the new id_user goes to
     * execute, exactly as a found user would.
     */
    private void createUser(String email) {

        String url = getUrlServer(FUNC_CREATE_USER);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, createUserObject(email),
                response -> onCreateUserResponse(email, response), error -> onCreateUserError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "searching_user");
    }

    /**
     * Builds the full registration payload: an empty password, platform flags marking this as the
     * V3 Android app, license state from PurchaseManager, stored country and city, and device data
     * from Build. A JSONException stops filling and returns the fields put so far.
     */
    private JSONObject createUserObject(String email) {

        JSONObject response = new JSONObject();
        try {
            response.put("email", email);
            response.put("password", "");
            response.put("license", new PurchaseManager(context).isLicensed() ? "1" : "0");
            response.put("android_v2", "0");
            response.put("android_v3", "1");
            response.put("ios", "0");
            response.put("version_v2", "");
            response.put("version_v3", functions.getAppVersion());
            response.put("version_ios", "");
            response.put("country_code", preferences.getString("user_country_code", ""));
            response.put("city", preferences.getString("user_city", ""));
            response.put("device_name", Build.DEVICE);
            response.put("device_model", Build.MODEL);
            response.put("device_os_version", Build.VERSION.RELEASE);

        } catch (JSONException e) {
            captureException("Failed to create json user: ", e);
        }

        return response;
    }

    /**
     * Deletes every backup currently in listFiles, not a selection: three listed backups produce
     * {"content":["a","b","c"]}. The progress dialog is shown first so failures can be reported in
     * it; a JSON error ends the flow there without sending.
     */
    private void deleteBackups() {

        showDialogProgress(R.string.message_deleting_backups);
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (ModelFileBackup backup : listFiles) {
                array.put(backup.getIdBackup());
            }
            json.put("content", array);

        } catch (JSONException e) {
            captureException("Failed to create json list: ", e);
            showMessageFinal("Failed to create json list: " + e.getMessage());
            return;
        }

        String server = getUrlServer(FUNC_DELETE_BACKUPS);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, server, json,
                this::onDeleteBackupsResponse, error -> onDeleteBackupsError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "deleting_backup_by_id");
    }

    /**
     * Dispatches once the user id is known. Only UPLOAD_FILE, UPLOAD_AUTOMATIC_BACKUP and
     * GET_FILE_LIST reach this point, because the two email actions never call searchUser; any
     * other value matches no case and sends nothing.
     */
    private void execute(String email, String idUser) {
        switch (action) {
            case UPLOAD_FILE -> createBackup(idUser, false);
            case UPLOAD_AUTOMATIC_BACKUP -> createBackup(idUser, true);
            case GET_FILE_LIST -> getBackups(email);
        }
    }

    /**
     * Requests the backup list for the signed-in email; the same user payload as searchUser is
     * sent, and onGetBackupsResponse hands the reply to processList.
     */
    private void getBackups(String email) {

        String server = getUrlServer(FUNC_GET_BACKUPS_FROM_USER);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, server, getUserObject(email),
                this::onGetBackupsResponse, error -> onGetBackupsError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "searching_backups_from_user");
    }

    /**
     * A missing or non-array "content" yields an empty array, so processList then shows an empty
     * backup list rather than failing.
     */
    private JSONArray getContent(JSONObject jsonObject) {
        try {
            return jsonObject.getJSONArray("content");
        } catch (JSONException e) {
            captureException("getContent(): ", e);
        }
        return new JSONArray();
    }

    /**
     * The buffer is sized from the file length and returned even if the read fails, in which case
     * the read error is only logged.
     */
    private byte[] getFileBytes(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try {
            //noinspection ResultOfMethodCallIgnored
            new FileInputStream(file).read(bytes);
        } catch (IOException e) {
            captureException("getBody()", e);
        }
        return bytes;
    }

    /**
     * A non-object element gives an empty object, and getString on it then returns "" for every
     * field of that list entry.
     */
    private JSONObject getJSON(int position, JSONArray jsonArray) {
        try {
            return jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            captureException("getJSON(): ", e);
        }
        return new JSONObject();
    }

    /**
     * Wraps the local tables as {"id_backup": id, "content": tables}. If building them throws
     * JSONException, the error is shown and an empty object is returned instead.
     */
    private JSONObject getJsonDatabase(String idBackup) {

        JSONObject jsonObject = new JSONObject();
        insert(KEY_ID_BACKUP, idBackup, jsonObject);
        try {
            JSONObject tables = new CreateJsonBackup(context).getTables(idBackup);
            jsonObject.put("content", tables);

        } catch (JSONException e) {
            captureException("Failed to create json tables: ", e);
            showMessageFinal("Failed to create json tables: " + e.getMessage());
            return new JSONObject();
        }

        return jsonObject;
    }

    /**
     * Joins the server's "message" array with newlines after a fixed header, e.g. ["x","y"] gives
     * "The server reports some errors:\nx\ny". If "message" is absent or not an array, only the
     * header is returned.
     */
    private String getMessageError(JSONObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder("The server reports some errors:\n");
        try {
            JSONArray array = jsonObject.getJSONArray("message");
            for (int i = 0; i < array.length(); i++) {
                stringBuilder.append(array.get(i));
                if (i < array.length() - 1) {
                    stringBuilder.append("\n");
                }
            }

        } catch (JSONException e) {
            captureException("Failed to get message error: ", e);
        }
        return stringBuilder.toString();
    }

    /**
     * The subject combines the app name and the recovery title as "AppName: title"; the device's
     * default locale language is sent with the stored password and email.
     */
    private JSONObject getPasswordParams(String email, String password) {

        Log.i(TAG, "getPasswordParams()");
        JSONObject json = new JSONObject();
        try {
            String appName = context.getString(R.string.app_name);
            String subject = context.getString(R.string.password_recover);
            String text = context.getString(R.string.password_text_2);
            json.put("subjects", appName + ": " + subject);
            json.put("message", text);
            json.put("icon_name", "daily_expenses_3");
            json.put("app_name", appName);
            json.put("title", context.getString(R.string.password_recover));
            json.put("email", email);
            json.put("password", password);
            json.put("language", Locale.getDefault().getLanguage());

        } catch (JSONException e) {
            captureException("Failed to get json password: ", e);
        }
        return json;
    }

    /**
     * Missing or unreadable keys produce "" instead of an exception, so callers receive an empty
     * id or message.
     */
    private String getString(String key, JSONObject jsonObject) {
        try {
            return jsonObject.getString(key);

        } catch (JSONException e) {
            captureException("getString(): ", e);
        }
        return "";
    }

    /**
     * The system property "server_api_url" overrides the built-in base, and the function name is
     * appended as the apicall value, e.g. base + "search_user" for FUNC_SEARCH_USER.
     */
    private String getUrlServer(String function) {
        return System.getProperty("server_api_url", "https://server.example/api-db/dbAPI.php?apicall=") + function;
    }

    /**
     * Shape sent to search_user and get_backups_from_user: {"email": email, "version": "V3",
     * "content": {license, version and device fields}}.
     */
    private JSONObject getUserObject(String email) {

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("license", new PurchaseManager(context).isLicensed() ? "1" : "0");
            data.put("android_v3", "1");
            data.put("version_v3", functions.getAppVersion());
            data.put("country_code", preferences.getString("user_country_code", ""));
            data.put("city", preferences.getString("user_city", ""));
            data.put("device_name", Build.DEVICE);
            data.put("device_model", Build.MODEL);
            data.put("device_os_version", Build.VERSION.RELEASE);

            jsonObject.put("email", email);
            jsonObject.put("version", "V3");
            jsonObject.put("content", data);

        } catch (JSONException e) {
            captureException("Failed to get json user: ", e);
        }
        return jsonObject;
    }

    /**
     * Puts a string value, logging instead of throwing on JSONException so payload building
     * continues.
     */
    private void insert(String key, String value, JSONObject jsonObject) {
        try {
            jsonObject.put(key, value);

        } catch (JSONException e) {
            captureException("Failed to insert: " + value + " in key: " + key, e);
        }
    }

    /**
     * A missing or unreadable "success" field counts as failure, which routes callers to their
     * failure branch.
     */
    private boolean isSuccess(JSONObject jsonObject) {
        try {
            return jsonObject.getBoolean("success");

        } catch (JSONException e) {
            captureException("isSuccess(): ", e);
        }
        return false;
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * Clearing first keeps repeated responses from duplicating entries; each element becomes one
     * ModelFileBackup with id, creation date and created_in, and the dialog opens even when the
     * list is empty.
     */
    private void processList(JSONObject jsonObject) {

        JSONArray content = getContent(jsonObject);
        listFiles.clear();
        for (int i = 0; i < content.length(); i++) {

            JSONObject json = getJSON(i, content);
            String idBackup = getString(KEY_ID_BACKUP, json);
            String date = getString(KEY_DATE_CREATION, json);
            String createdIn = getString(KEY_CREATED_IN, json);

            listFiles.add(new ModelFileBackup(idBackup, date, createdIn));
        }

        showDialogBackups();
    }

    /**
     * Sends the file named by the "server_file_path" extra as a multipart POST to the mail
     * endpoint, overridable by the "server_mail_url" property. A null path or a missing file ends
     * with the same attention message, the second one also showing the path.
     */
    private void requestSendMailFile(String email) {

        Log.i(TAG, "requestSendMailFile()");
        String serverFilePath = getIntent().getStringExtra("server_file_path");

        if (serverFilePath == null) {
            showMessageFinal("requestSendMailFile(): " + context.getString(R.string.message_attention_13));
            return;
        }

        File file = new File(serverFilePath);
        if (!file.exists()) {
            showMessageFinal("requestSendMailFile(): " + context.getString(R.string.message_attention_13) + "\n" + serverFilePath);
            return;
        }

        Log.i(TAG, "file exist: " + serverFilePath);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                System.getProperty("server_mail_url", "https://server.example/api-db/requestMail.php"), response -> onSendMailFileResponse(file, response),
                error -> onSendMailFileError(error)) {
            // Text form fields of the multipart body; the subject is the file's name and the other
            // texts come from app string resources.
            @Override
            public final Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("subject", file.getName());
                map.put("icon_name", "daily_expenses_3");
                map.put("message", context.getString(R.string.message_email_body));
                map.put("footer", context.getString(R.string.message_email_footer));
                map.put("support_email", context.getString(R.string.support_email));
                map.put("app_name", context.getString(R.string.app_name));
                map.put("language", context.getString(R.string.language));

                return map;
            }

            // Attaches the file under the part name "file" as text/plain; its bytes are read here,
            // inside the request, rather than when the request is built.
            @Override
            public final Map<String, DataPart> getByteData() {

                Map<String, DataPart> map = new HashMap<>();
                map.put("file", new DataPart(file.getName(), getFileBytes(file), "text/plain"));

                return map;
            }
        };

        // Adding the request to the queue along with a unique string tag
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest, "sending_file_to_server");
    }

    /**
     * Runs without Google sign-in: the address and password come from the "password_email" and
     * "password" preferences, and an empty address stops before any request.
     */
    private void requestSendMailPassword() {
        Log.i(TAG, "requestSendMailPassword()");

        String password = preferences.getString("password", "");
        String email = preferences.getString("password_email", "");
        if (email.isEmpty()) {
            showMessageFinal("requestSendMailPassword(): " + context.getString(R.string.message_email_empty));
            return;
        }

        String server = getUrlServer(FUNC_FORGOT_PASSWORD);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, server,
                getPasswordParams(email, password), response -> onSendMailPasswordResponse(email, response),
                error -> onSendMailPasswordError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "sending_email_to_recover_password");
    }

    /**
     * Shows the progress dialog first, so the restore response and errors land in it, then fetches
     * every table of the chosen backup by id.
     */
    private void restore(String idBackup) {

        showDialogProgress(R.string.message_dropbox_02);
        JSONObject jsonObject = new JSONObject();
        insert(KEY_ID_BACKUP, idBackup, jsonObject);

        String url = getUrlServer(FUNC_GET_ALL_TABLES);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonObject,
                this::handleRestoreResponse, error -> onRestoreError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "getting_backup_by_id");
    }

    /**
     * Start of the upload and list paths after sign-in; a success response means the user exists,
     * otherwise createUser registers it.
     */
    private void searchUser(String email) {

        // Send data (email)
        String url = getUrlServer(FUNC_SEARCH_USER);
        // An empty URL ends the flow with the connection-failure text tagged code 5001, separate
        // from code 5002 used for connection errors in onSearchUserError.
        if (url.isEmpty()) {
            showMessageFinal(context.getString(R.string.message_failed_connection) + "\n\ncode = 5001");
            return;
        }

        Log.i(TAG, "searchUser(): " + getUserObject(email));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, getUserObject(email),
                response -> onSearchUserResponse(email, response), error -> onSearchUserError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "searching_user");
    }

    /**
     * Second upload step: posts all local tables under the id just returned by create_backup;
     * isAutomatic is passed through to decide how completion is shown.
     */
    private void sendTables(String idBackup, boolean isAutomatic) {

        Log.i(TAG, "sendTables()");
        JSONObject tables = getJsonDatabase(idBackup);
        String url = getUrlServer(FUNC_SAVE_ALL_TABLES);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, tables,
                response -> onSendTablesResponse(isAutomatic, response), error -> onSendTablesError(error));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "sending_tables");
    }

    /**
     * Lists the fetched backups with the email; tapping an item asks to restore it and delete-all
     * asks for confirmation. Delete-all is disabled when the list is empty.
     */
    private void showDialogBackups() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_backups, true);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        customDialog.setTextDialog(R.id.textEmail).setText(email);
        ListView listView = customDialog.setListViewDialog(R.id.listBackups, 1);
        Button buttonDeleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        if (listFiles.isEmpty()) {
            buttonDeleteAll.setEnabled(false);
        }

        textTitle.setText(R.string.server);
        listView.setAdapter(new AdapterFileBackup(context, listFiles, 1));
        listView.setOnItemClickListener((parent, view, position, id) -> onBackupItemClick(parent, view, position, id));
        buttonDeleteAll.setOnClickListener(this::onDeleteAllClick);

        buttonClose.setOnClickListener(v -> onCloseBackupsClick(dialog, v));
        // Dismissing the list dialog, by Close or otherwise, also finishes the activity through
        // onBackPressed.
        dialog.setOnDismissListener(dialogInterface -> {
            dialogInterface.dismiss();
            onBackPressed();
        });
    }

    /**
     * Confirmation for deleting every listed backup; Yes runs deleteBackups through
     * onConfirmDeleteClick, No only dismisses.
     */
    private void showDialogDeleteBackups() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_10);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(v -> onConfirmDeleteClick(dialog, v));
        buttonCancel.setOnClickListener(v -> dismissDialogOnClick(dialog, v));
    }

    /**
     * Each call creates a new dialog and repoints progressAction, textMessage and buttonClose at
     * its views, which is how later showMessageFinal calls reach it. Its close button stays hidden
     * until showMessageFinal reveals it and then only dismisses this dialog.
     */
    private void showDialogProgress(int message) {

        dlgProgress = new Dialog(context);
        {
            dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgProgress.setContentView(R.layout.dialog_connection);
            dlgProgress.setCancelable(true);
            dlgProgress.show();
            ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
            TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
            imageLogo.setImageResource(R.drawable.server);
            textTitle.setText(R.string.server);
            progressAction = dlgProgress.findViewById(R.id.progressAction);
            textMessage = dlgProgress.findViewById(R.id.textMessage);
            TextView textFileName = dlgProgress.findViewById(R.id.textFileName);
            textFileName.setVisibility(View.GONE);
            textMessage.setText(message);
            buttonClose = dlgProgress.findViewById(R.id.buttonClose);
            {
                buttonClose.setVisibility(View.GONE);
                buttonClose.setOnClickListener(this::onProgressCloseClick);
            }
        }
    }

    /**
     * Yes dismisses the confirmation and starts restore for this id; No only dismisses.
     */
    private void showDialogRestoreBackup(String idBackup) {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        //RESTORE
        buttonOk.setOnClickListener(v -> {
            onConfirmRestoreClick(dialog, idBackup, v);
        });
        buttonCancel.setOnClickListener(v -> {
            dismissDialogOnClickStatic(dialog, v);
        });
    }

    /**
     * Final state of any flow: the message replaces the progress text, the close button appears
     * and the spinner hides, on whichever views the fields point at.
     */
    private void showMessageFinal(String message) {

        logMessage(message);
        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * Requests only the email scope; the result arrives in onActivityResult under
     * REQUEST_GOOGLE_SIGN_IN.
     */
    private void signInGoogle() {

        logMessage("signInGoogle()");
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * Writes the bytes into the temporary folder from FileManager, replacing any file of the same
     * name; an IOException is only logged.
     */
    private void writeToFile(String filename, byte[] body) {

        Log.i(TAG, "writeToFile()");
        try {
            File folder = new FileManager(context).getFolderTemporary();
            File file = new File(folder, filename);

            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(body);
            outputStream.close();
        } catch (IOException e) {
            captureException("File write failed: ", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Objects.requireNonNull(account);
                    email = account.getEmail();
                    textEmail.setText(email);
                    preferences.edit().putString("backup_email", account.getEmail()).apply();

                    // Mailing a file needs only the address; every other signed-in action first
                    // resolves the user id through searchUser.
                    if (action == SEND_EMAIL_FILE) {
                        requestSendMailFile(email);
                    } else {
                        searchUser(email);
                    }

                    logMessage("Signed in successfully: " + email);

                } catch (ApiException e) {
                    captureException("signInGoogleResult failed code:", e);
                }

            } else {
                showMessageFinal(context.getString(R.string.message_authentication_error));
            }
        }
    }

    /**
     * Every exit path ends here: finishes the activity with a fade animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds the progress screen and picks its logo, title and text from the action; the operation
     * itself starts in onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);
        context = this;
        customDialog = new CustomDialog(this);
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();

        Intent intent = getIntent();
        // Without the extra, the activity runs a manual upload.
        action = intent.getIntExtra("server_action", UPLOAD_FILE);

        progressAction = findViewById(R.id.progressAction);
        textEmail = findViewById(R.id.textEmail);
        textMessage = findViewById(R.id.textMessage);
        buttonClose = findViewById(R.id.buttonClose);
        {
            buttonClose.setVisibility(View.GONE);
            buttonClose.setOnClickListener(this::onBackButtonClick);
        }

        ImageView imageLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);

        // The email actions get the mail logo; upload actions get the upload text, and any other
        // action, such as GET_FILE_LIST, gets a generic progress text.
        if (action == SEND_EMAIL_FILE || action == SEND_EMAIL_PASSWORD) {
            imageLogo.setImageResource(R.drawable.email_big);
            textTitle.setText(R.string.email);
            textMessage.setText(R.string.message_email_sending);

        } else {
            imageLogo.setImageResource(R.drawable.server);
            textTitle.setText(R.string.server);

            if (action == UPLOAD_FILE || action == UPLOAD_AUTOMATIC_BACKUP) {
                textMessage.setText(R.string.message_dropbox_01);

            } else {
                textMessage.setText(R.string.message_progress_07);
            }
        }
        textEmail.setText("");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SEND_EMAIL_PASSWORD is the only action that skips sign-in; any value not listed starts
     * nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirstOpen) {
            switch (action) {
                case UPLOAD_FILE, UPLOAD_AUTOMATIC_BACKUP, GET_FILE_LIST -> signInGoogle();
                case SEND_EMAIL_PASSWORD -> requestSendMailPassword();
                case SEND_EMAIL_FILE -> signInGoogle();
            }
            isFirstOpen = false;
        }
    }

    /**
     * position indexes listFiles directly, which is valid because the adapter was built from the
     * same list.
     */
    public void onBackupItemClick(AdapterView parent, View view, int position, long id) {
        showDialogRestoreBackup(listFiles.get(position).getIdBackup());
    }

    void onBackButtonClick(View view) {
        onBackPressed();
    }

    void onCloseBackupsClick(Dialog dialog, View view) {
        dialog.dismiss();
        onBackPressed();
    }

    /**
     * The delete request starts before the confirmation closes; its progress dialog is separate
     * and stays up.
     */
    void onConfirmDeleteClick(Dialog dialog, View view) {
        deleteBackups();
        dialog.dismiss();
    }

    public void onConfirmRestoreClick(Dialog dialog, String idBackup, View view) {
        dialog.dismiss();
        restore(idBackup);
    }

    void onCreateBackupError(VolleyError error) {
        VolleyLog.d(TAG, "createBackup(): " + error.getMessage());
        showMessageFinal("createBackup(): " + error.getMessage());
    }

    /**
     * On success the new backup id feeds sendTables; otherwise the server's "message" text ends
     * the flow.
     */
    void onCreateBackupResponse(boolean isAutomatic, JSONObject response) {

        Log.d(TAG, "createBackup(): " + response.toString());
        if (isSuccess(response)) {
            String idBackup = getString(KEY_ID_BACKUP, response);
            sendTables(idBackup, isAutomatic);

        } else {
            showMessageFinal(getString("message", response));
        }
    }

    void onCreateUserError(VolleyError error) {
        VolleyLog.d(TAG, "createUser(): " + error.getMessage());
        showMessageFinal("createUser(): " + error.getMessage());
    }

    /**
     * The freshly created user id continues exactly like a found one, through execute.
     */
    void onCreateUserResponse(String email, JSONObject response) {

        Log.i(TAG, "createUser(): " + response.toString());
        if (isSuccess(response)) {
            String idUser = getString(KEY_ID_USER, response);
            execute(email, idUser);

        } else {
            showMessageFinal(getString("message", response));
        }
    }

    void onDeleteAllClick(View view) {
        showDialogDeleteBackups();
    }

    void onDeleteBackupsError(VolleyError error) {
        VolleyLog.d(TAG, "deleteBackups(): " + error.getMessage());
        showMessageFinal("deleteBackups(): " + error.getMessage());
    }

    /**
     * Once the server answers, a toast confirms the deletion and the activity closes.
     */
    void onDeleteBackupsResponse(JSONObject response) {

        Log.i(TAG, "deleteBackups(): " + response.toString());
        functions.toast(R.string.message_deleted_backups);
        onBackPressed();
    }

    void onGetBackupsError(VolleyError error) {
        VolleyLog.d(TAG, "getBackups(): " + error.getMessage());
        showMessageFinal("getBackups(): " + error.getMessage());
    }

    void onGetBackupsResponse(JSONObject response) {
        Log.i(TAG, "getBackups(): " + response.toString());
        processList(response);
    }

    void onProgressCloseClick(View view) {
        dlgProgress.dismiss();
    }

    void onRestoreError(VolleyError error) {
        VolleyLog.d(TAG, "restore(): " + error.getMessage());
        showMessageFinal("restore(): " + error.getMessage());
    }

    /**
     * On success the whole response and the progress dialog go to RestoreBackupFromJson, which
     * runs the restore in the background; otherwise the server's message is shown.
     */
    void handleRestoreResponse(JSONObject jsonObject) {
        Log.i(TAG, "restore(): " + jsonObject.toString());

        if (isSuccess(jsonObject)) {
            RestoreBackupFromJson restore = new RestoreBackupFromJson(context, jsonObject, dlgProgress);
            restore.executeOnBackground();

        } else {
            showMessageFinal(getString("message", jsonObject));
        }
    }

    void onSearchUserError(VolleyError error) {
        String message = "searchUser(): " + error.getMessage();
        VolleyLog.d(TAG, message);

        // Connection failures are detected by the exception class name appearing in the error text
        // and get the friendly message with code 5002; any other error is shown raw.
        if (message.contains("java.net.ConnectException")) {
            showMessageFinal(context.getString(R.string.message_failed_connection) + "\n\ncode = 5002");

        } else {
            showMessageFinal(message);
        }
    }

    /**
     * No success is read as an unknown email, so the user is created instead of the flow ending.
     */
    void onSearchUserResponse(String email, JSONObject response) {

        logMessage("searchUser(): " + response.toString());
        if (isSuccess(response)) {
            String idUser = getString(KEY_ID_USER, response);
            execute(email, idUser);

        } else {
            createUser(email);
        }
    }

    void onSendMailFileError(VolleyError error) {
        VolleyLog.d(TAG, "requestSendMailFile(): " + error.getMessage());
        showMessageFinal("requestSendMailFile(): " + error.getMessage());
    }

    /**
     * The raw multipart response body is parsed as JSON. On success a confirmation and the second
     * message view are shown; otherwise the file is offered to a local app through AppChooser and
     * the activity closes.
     */
    void onSendMailFileResponse(File file, NetworkResponse response) {

        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (isSuccess(jsonObject)) {
                showMessageFinal(context.getString(R.string.message_email_sent));
                findViewById(R.id.textMessage2).setVisibility(View.VISIBLE);

            } else {
                new AppChooser(context).open(file.getName());
                finish();
            }
        } catch (JSONException e) {
            captureException("requestSendMailFile(): ", e);
            showMessageFinal("requestSendMailFile(): " + e.getMessage());
        }
    }

    void onSendMailPasswordError(VolleyError error) {
        VolleyLog.d(TAG, "requestSendMailPassword(): " + error.getMessage());
        showMessageFinal("requestSendMailPassword(): " + error.getMessage());
    }

    /**
     * Shared click handler that only dismisses the given dialog; the view argument is unused.
     */
    public static void dismissDialogOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The email is appended to the sent-message text; any non-success shows a generic try-again
     * message.
     */
    void onSendMailPasswordResponse(String email, JSONObject response) {

        Log.i(TAG, "requestSendMailPassword(): " + response.toString());
        if (isSuccess(response)) {
            showMessageFinal(context.getString(R.string.password_message) + email);

        } else {
            showMessageFinal(context.getString(R.string.message_error_try_again));
        }
    }

    void onSendTablesError(VolleyError error) {
        VolleyLog.d(TAG, "sendTables(): " + error.getMessage());
        showMessageFinal("sendTables(): " + error.getMessage());
    }

    /**
     * Final upload step: an automatic backup closes the activity without a message, a manual one
     * shows the saved-backup text, and a failure shows the server's joined error list.
     */
    void onSendTablesResponse(boolean isAutomatic, JSONObject response) {
        Log.d(TAG, "sendTables(): " + response.toString());

        if (isSuccess(response)) {
            String message = context.getString(R.string.message_saved_backup);
            if (isAutomatic) {
                onBackPressed();

            } else {
                showMessageFinal(message);
            }
        } else {
            showMessageFinal(getMessageError(response));
        }
    }

    /**
     * Same as dismissDialogOnClick; used for the restore confirmation's cancel button.
     */
    public static void dismissDialogOnClickStatic(Dialog dialog, View v) {
        dialog.dismiss();
    }

}
