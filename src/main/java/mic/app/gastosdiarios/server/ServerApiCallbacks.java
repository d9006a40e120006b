package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Shared error and success listener, picked by which. Error and response use different numbers: 2
 * and 6 are response-only and fall to onRestoreError on error. Values without their own case go to
 * the restore handlers.
 */
public final class ServerApiCallbacks implements Response.ErrorListener, Response.Listener {
    public final int which;
    public final ServerApi serverApi;

    public ServerApiCallbacks(ServerApi serverApi, int i) {
        this.which = i;
        this.serverApi = serverApi;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.which) {
            case 0:
                ServerApi.onCreateUserError(this.serverApi, volleyError);
                return;
            case 1:
                ServerApi.onSendMailPasswordError(this.serverApi, volleyError);
                return;
            case 3:
                ServerApi.onDeleteBackupsError(this.serverApi, volleyError);
                return;
            case 4:
                ServerApi.onSearchUserError(this.serverApi, volleyError);
                return;
            case 5:
                ServerApi.onSendTablesError(this.serverApi, volleyError);
                return;
            case 7:
                ServerApi.onGetBackupsError(this.serverApi, volleyError);
                return;
            case 8:
                ServerApi.onCreateBackupError(this.serverApi, volleyError);
                return;
            case 9:
                ServerApi.onSendMailFileError(this.serverApi, volleyError);
                return;
            default:
                ServerApi.onRestoreError( this.serverApi,volleyError);
                return;
        }
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.which) {
            case 2:
                ServerApi.onDeleteBackupsResponse(this.serverApi, (JSONObject) obj);
                return;
            case 6:
                ServerApi.onGetBackupsResponse(this.serverApi, (JSONObject) obj);
                return;
            // Every value except 2 and 6, including the error-only numbers, ends up in
            // handleRestoreResponse.
            default:
                ServerApi.handleRestoreResponse( this.serverApi,(JSONObject) obj);
                return;
        }
    }
}
