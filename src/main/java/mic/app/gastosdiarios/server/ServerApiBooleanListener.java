package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * flag is fixed when the listener is built and handed to the handler with the response. 0 handles
 * send-tables, and any other value handles create-backup.
 */
public final class ServerApiBooleanListener implements Response.Listener {
    public final boolean flag;
    public final int which;
    public final ServerApi serverApi;

    public ServerApiBooleanListener(ServerApi serverApi, boolean z, int i) {
        this.which = i;
        this.serverApi = serverApi;
        this.flag = z;
    }

    @Override
    public final void onResponse(Object obj) {
        int which = this.which;
        ServerApi serverApi = this.serverApi;
        boolean flag = this.flag;

        JSONObject jsonObject = (JSONObject) obj;
        switch (which) {
            case 0:
                serverApi.onSendTablesResponse(flag, jsonObject);
                return;
            default:
                serverApi.onCreateBackupResponse(flag, jsonObject);
                return;
        }
    }
}
