/*
 * Bridges one Volley location request to RequestLocationV2's static handlers, receiving both the
 * JSON response and the error on one object and forwarding each with the caller's OnFinished
 * callback.
 */
package mic.app.gastosdiarios.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class LocationResponseListener implements Response.Listener, Response.ErrorListener
{
    public final RequestLocationV2.OnFinished listener;

    public LocationResponseListener(RequestLocationV2.OnFinished onFinished) {
        this.listener = onFinished;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestLocationV2.handleLocationError(this.listener, volleyError);
    }

    @Override
    public final void onResponse(Object response) {
        RequestLocationV2.handleLocationResponse(this.listener, (JSONObject) response);
    }
}
