/*
 * Talks to a license server in three ways: registering a purchase, looking up the license for an
 * email, and reporting a refund. Each public call builds a JSON body, POSTs it to the base address
 * plus an action name through the shared AppController request queue, and hands the reply to a
 * handler that reads its "success" flag and passes a boolean to an OnFinishedListener. Only a
 * search also writes the returned license state into PurchaseManager. When the instance was built
 * with show set, insert and search open a progress dialog, and their handlers close it after a
 * reply or a failure.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLicense {

    /**
     * Receives the outcome read from a server reply; none of the error handlers call it, so a
     * failed request never reaches the listener.
     */
    public interface OnFinishedListener {
        void finish(boolean result);
    }

    private static final String TAG  = "REQUEST_LICENSE";
    /**
     * Each public method appends its action name to this base, and a "license_server_url" system
     * property, when set, takes its place.
     */
    private static final String URL  = "https://license-server.example/licenses/dbFunctions.php?apicall=";

    /**
     * When false, showDialogProgress creates nothing and dismissDialogProgress does nothing.
     */
    private final boolean show;
    private final Context context;
    /**
     * Assigned only in showDialogProgress, so it stays null until insert or search runs with show
     * set; each such call replaces the previous reference.
     */
    private Dialog dlgProgress;


    public RequestLicense(Context context, boolean show) {
        this.context = context;
        this.show = show;
    }

    public void handleCloseClick(View view) {
        dlgProgress.dismiss();
    }

    void handleInsertError(VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        Log.e(TAG, "" + error.getMessage());
        dismissDialogProgress();
    }

    /**
     * Passes the reply's "success" flag (false if absent or not boolean) to the listener, then
     * closes the dialog.
     */
    void handleInsertResponse(OnFinishedListener listener, JSONObject response) {
        Log.i(TAG, "" + response.toString());
        listener.finish(isSuccess(response));
        dismissDialogProgress();
    }

    /**
     * Static because refund never opens a dialog, so there is nothing to close here.
     */
    private static void handleRefundError(VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        Log.e(TAG, "" + error.getMessage());
    }

    void handleRefundResponse(OnFinishedListener listener, JSONObject response) {
        Log.i(TAG, "" + response.toString());
        listener.finish(isSuccess(response));
    }

    void handleSearchError(VolleyError error) {
        VolleyLog.d(TAG, "" + error.getMessage());
        Log.e(TAG, "" + error.getMessage());
        dismissDialogProgress();
    }

    /**
     * With success true, the license state is stored before the listener learns whether a record
     * was found; with success false, nothing is stored and the server's "message" is only logged.
     */
    void handleSearchResponse(OnFinishedListener listener, JSONObject response) {
        if (isSuccess(response)) {
            updateLicense(response);
            listener.finish(found(response));
        } else {
            listener.finish(false);
            Log.e(TAG, getString("message", response));
        }
        dismissDialogProgress();
    }

    /**
     * JSONObject.getBoolean also accepts the strings "true" and "false"; any other value or a
     * missing key ends in false.
     */
    private boolean isSuccess(JSONObject response) {
        try {
            return response.getBoolean("success");
        } catch (JSONException e) {
            Log.e(TAG, "isSuccess(): " + e.getMessage());
            return false;
        }
    }

    private boolean found(JSONObject response) {
        try {
            return response.getBoolean("found");
        } catch (JSONException e) {
            Log.e(TAG, "found(): ", e);
            return false;
        }
    }

    /**
     * The empty-string fallback keeps updateLicense going on a record without the key; "" never
     * equals "1", so such a record counts as an in-app license.
     */
    private String getString(String key, JSONObject response) {
        try {
            return response.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "getString(): ", e);
            return "";
        }
    }

    /**
     * Returning an empty object instead of throwing lets the following getString calls fall back
     * to "".
     */
    private JSONObject getRecord(JSONObject response) {
        try {
            return response.getJSONObject("record");
        } catch (JSONException e) {
            Log.e(TAG, "getRecord(): ", e);
            return new JSONObject();
        }
    }

    /**
     * Body for insert_license; version and apk_license are fixed values. A failed put is only
     * logged, so the returned object may lack fields.
     */
    private JSONObject getInsertParams(String email, String store, String orderId) {
        JSONObject params = new JSONObject();
        Log.i(TAG, "getParams()");
        try {
            params.put("email", email);
            params.put("version" , "3");
            params.put("store" , store);
            params.put("order_id" , orderId);
            params.put("apk_license", "0");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: " + e.getMessage());
        }
        return params;
    }

    /**
     * Body shared by search_license and refund_license: only the email and the fixed version.
     */
    private JSONObject getSearchParams(String email) {
        JSONObject params = new JSONObject();
        Log.i(TAG, "getParams()");
        try {
            params.put("email", email);
            params.put("version" , "3");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: " + e.getMessage());
        }
        return params;
    }

    private void dismissDialogProgress() {
        if (show && dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    /**
     * Works only when show is set; the close button is hidden, but setCancelable(true) still lets
     * the user dismiss the dialog.
     */
    private void showDialogProgress(String email) {
        if (!show) return;
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();
        ImageView imgServer = dlgProgress.findViewById(R.id.imageLogo);
        TextView tvTitle = dlgProgress.findViewById(R.id.textTitle);
        imgServer.setImageResource(R.drawable.server);
        tvTitle.setText(R.string.server);
        TextView tvEmail = dlgProgress.findViewById(R.id.textEmail);
        TextView tvMessage = dlgProgress.findViewById(R.id.textMessage);
        TextView tvFileName = dlgProgress.findViewById(R.id.textFileName);
        tvEmail.setText(email);
        tvFileName.setVisibility(View.GONE);
        tvMessage.setText(R.string.message_progress_07);
        Button buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(this::handleCloseClick);
    }

    /**
     * Example: a found reply whose record holds apk_license "1" stores its order id, a license,
     * and APK-only flags; a reply with found false stores an empty order id and no license, and
     * takes the in-app branch through the default "0".
     */
    private void updateLicense(JSONObject response) {
        String orderId;
        String license;
        if (found(response)) {
            JSONObject record = getRecord(response);
            orderId = getString("order_id", record);
            license = getString("apk_license", record);
        } else {
            orderId = "";
            license = "0";
        }
        PurchaseManager manager = new PurchaseManager(context);
        manager.setOrderId(orderId);
        manager.setLicense(found(response));
        if (license.equals("1")) {
            manager.setApkLicense(true);
            manager.setInAppLicense(false);
        } else {
            manager.setApkLicense(false);
            manager.setInAppLicense(true);
        }
    }

    /**
     * Shows the dialog before queuing, so a reply or an error can close it.
     */
    public void insert(String email, String store, String orderId, OnFinishedListener listener) {
        String TAG_REQUEST = "insert_license";
        Log.i(TAG, "insert()");
        showDialogProgress(email);
        JSONObject params = getInsertParams(email, store, orderId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, System.getProperty("license_server_url", URL) + "insert_license", params,
                response -> handleInsertResponse(listener, response),
                this::handleInsertError);
        AppController.getInstance().addToRequestQueue(request, TAG_REQUEST);
    }

    public void search(String email, OnFinishedListener listener) {
        String TAG_REQUEST = "search_license";
        Log.i(TAG, "search()");
        showDialogProgress(email);
        JSONObject params = getSearchParams(email);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, System.getProperty("license_server_url", URL) + "search_license", params,
                response -> handleSearchResponse(listener, response),
                this::handleSearchError);
        AppController.getInstance().addToRequestQueue(request, TAG_REQUEST);
    }

    /**
     * Opens no dialog, whatever show is, and so its handlers never dismiss one.
     */
    public void refund(String email, OnFinishedListener listener) {
        String TAG_REQUEST = "insert_license";
        Log.i(TAG, "refund()");
        JSONObject params = getSearchParams(email);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, System.getProperty("license_server_url", URL) + "refund_license", params,
                response -> handleRefundResponse(listener, response),
                RequestLicense::handleRefundError);
        AppController.getInstance().addToRequestQueue(request, TAG_REQUEST);
    }
}
