/*
 * Adapts one Volley request's outcome to RequestExchangeRate's static handlers, so success and
 * failure arrive at the same object and each carries the caller's OnFinished back to the handler.
 */
package mic.app.gastosdiarios.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ExchangeRateResponseListener implements Response.Listener, Response.ErrorListener
{
    public final RequestExchangeRate.OnFinished listener;

    public ExchangeRateResponseListener(RequestExchangeRate.OnFinished onFinished) {
        this.listener = onFinished;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestExchangeRate.onExchangeRateError(this.listener, volleyError);
    }

    @Override
    public final void onResponse(Object response) {
        // The cast requires the request to deliver a JSONObject; any other response type would
        // throw ClassCastException here.
        RequestExchangeRate.onExchangeRateResponse(this.listener, (JSONObject) response);
    }
}
