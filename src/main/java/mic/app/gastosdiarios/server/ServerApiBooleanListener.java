package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * isAutomatic is fixed when the listener is built and handed to the handler with the response. 0
 * handles send-tables, and any other value handles create-backup.
 */
public final class ServerApiBooleanListener implements Response.Listener {
    public final boolean isAutomatic;
    public final int which;
    public final ServerApi serverApi;

    public ServerApiBooleanListener(ServerApi serverApi, boolean isAutomatic, int which) {
        this.which = which;
        this.serverApi = serverApi;
        this.isAutomatic = isAutomatic;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        switch (which) {
            case 0:
                serverApi.onSendTablesResponse(isAutomatic, jsonObject);
                return;
            default:
                serverApi.onCreateBackupResponse(isAutomatic, jsonObject);
                return;
        }
    }
}
