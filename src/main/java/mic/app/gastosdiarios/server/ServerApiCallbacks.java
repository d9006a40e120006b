/*
 * Routes Volley error and success callbacks for one ServerApi to the handler that which selects,
 * so one class replaces many request-specific listeners. The two switches use separate code sets.
 * Errors use 0, 1, 3, 4, 5, 7, 8 and 9, and any other value reaches onRestoreError. Responses use
 * 2 and 6, and any other value reaches handleRestoreResponse. For example, which 6 sends a success
 * to onGetBackupsResponse but an error to onRestoreError.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ServerApiCallbacks implements Response.ErrorListener, Response.Listener {
    public final int which;
    public final ServerApi serverApi;

    public ServerApiCallbacks(ServerApi serverApi, int which) {
        this.which = which;
        this.serverApi = serverApi;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.which) {
            case 0:
                this.serverApi.onCreateUserError(volleyError);
                return;
            case 1:
                this.serverApi.onSendMailPasswordError(volleyError);
                return;
            case 3:
                this.serverApi.onDeleteBackupsError(volleyError);
                return;
            case 4:
                this.serverApi.onSearchUserError(volleyError);
                return;
            case 5:
                this.serverApi.onSendTablesError(volleyError);
                return;
            case 7:
                this.serverApi.onGetBackupsError(volleyError);
                return;
            case 8:
                this.serverApi.onCreateBackupError(volleyError);
                return;
            case 9:
                this.serverApi.onSendMailFileError(volleyError);
                return;
            default:
                this.serverApi.onRestoreError(volleyError);
                return;
        }
    }

    @Override
    public final void onResponse(Object response) {
        // Each response is cast to JSONObject before dispatch, so a response of another type
        // throws ClassCastException here instead of reaching ServerApi.
        switch (this.which) {
            case 2:
                this.serverApi.onDeleteBackupsResponse((JSONObject) response);
                return;
            case 6:
                this.serverApi.onGetBackupsResponse((JSONObject) response);
                return;
            default:
                this.serverApi.handleRestoreResponse((JSONObject) response);
                return;
        }
    }
}
