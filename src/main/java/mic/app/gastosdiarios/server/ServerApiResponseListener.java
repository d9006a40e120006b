package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * One listener class serves three ServerApi responses and carries the request's text into the
 * handler. which picks the handler, and any value besides 0 and 1 goes to the search-user handler.
 */
public final class ServerApiResponseListener implements Response.Listener {
    public final int which;
    public final ServerApi serverApi;
    public final String text;

    public ServerApiResponseListener(ServerApi serverApi, String str, int i) {
        this.which = i;
        this.serverApi = serverApi;
        this.text = str;
    }

    @Override
    public final void onResponse(Object obj) {
        int which = this.which;
        ServerApi serverApi = this.serverApi;
        String text = this.text;

        // The response object is cast unchecked, so it must be a JSONObject, as JsonObjectRequest
        // delivers.
        JSONObject jsonObject = (JSONObject) obj;
        switch (which) {
            case 0:
                serverApi.onCreateUserResponse(text, jsonObject);
                return;
            case 1:
                serverApi.onSendMailPasswordResponse(text, jsonObject);
                return;
            default:
                serverApi.onSearchUserResponse(text, jsonObject);
                return;
        }
    }
}
