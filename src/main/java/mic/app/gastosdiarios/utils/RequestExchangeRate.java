/*
 * Asks the Frankfurter API for the rate between two ISO currency codes and reports it through
 * OnFinished as a success flag plus the rate as text. The constructor builds a Volley GET and
 * queues it on the app's shared request queue. A single ExchangeRateResponseListener serves as
 * both the response and the error listener. Every failure reports false with "0".
 */
package mic.app.gastosdiarios.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExchangeRate {

    @FunctionalInterface
    public interface OnFinished {
        void onFinish(Boolean success, String rate);
    }

    private static final String TAG = "REQUEST_EXCHANGE_RATE";
    private static final String URL_API = "https://api.frankfurter.app/latest";

    /**
     * The reply holds one rate, the value of one unit of the source currency in the target one.
     */
    public static void onExchangeRateResponse(OnFinished listener, JSONObject response) {
        try {
            JSONObject rates = response.getJSONObject("rates");
            // Takes the first key of "rates". For example, {"rates":{"EUR":0.92}} gives "0.92",
            // because getString turns the number into text.
            listener.onFinish(true, rates.getString(rates.keys().next()));
        } catch (JSONException e) {
            Log.e(TAG, "catch -> RequestExchangeRate(): " + e.getMessage());
            listener.onFinish(false, "0");
        }
    }

    public static void onExchangeRateError(OnFinished listener, VolleyError error) {
        Log.e(TAG, "error -> RequestExchangeRate(): " + error.getMessage());
        listener.onFinish(false, "0");
    }

    /**
     * The system property "exchange_rate_url", when set, is the address asked instead of the service's.
     */
    public RequestExchangeRate(String fromIsoCode, String toIsoCode, OnFinished listener) {
        Log.i(TAG, "RequestExchangeRate(): " + fromIsoCode + " -> " + toIsoCode);
        String url = System.getProperty("exchange_rate_url", URL_API) + "?from=" + fromIsoCode + "&to=" + toIsoCode;
        ExchangeRateResponseListener responseListener = new ExchangeRateResponseListener(listener);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                responseListener, responseListener);
        // The request runs asynchronously, so the constructor returns before the listener is
        // called.
        AppController.getInstance().addToRequestQueue(request);
    }

}
