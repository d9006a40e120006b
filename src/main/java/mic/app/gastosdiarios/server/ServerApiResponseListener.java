package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * One listener class serves three ServerApi responses and carries the request's email into the
 * handler. which picks the handler, and any value besides 0 and 1 goes to the search-user handler.
 */
public final class ServerApiResponseListener implements Response.Listener {
    public final int which;
    public final ServerApi serverApi;
    public final String email;

    public ServerApiResponseListener(ServerApi serverApi, String email, int which) {
        this.which = which;
        this.serverApi = serverApi;
        this.email = email;
    }

    @Override
    public final void onResponse(Object response) {
        // The response object is cast unchecked, so it must be a JSONObject, as JsonObjectRequest
        // delivers.
        JSONObject jsonObject = (JSONObject) response;
        switch (which) {
            case 0:
                serverApi.onCreateUserResponse(email, jsonObject);
                return;
            case 1:
                serverApi.onSendMailPasswordResponse(email, jsonObject);
                return;
            default:
                serverApi.onSearchUserResponse(email, jsonObject);
                return;
        }
    }
}
