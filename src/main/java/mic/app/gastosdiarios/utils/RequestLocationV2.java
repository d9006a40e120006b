/*
 * Looks up the device's city and country code through an IP-location web service and reports them
 * through a single callback. The lookup starts as soon as the constructor runs: it queues a GET on
 * the AppController queue and routes the reply to one of two static handlers. A well-formed reply
 * yields the city name and the three-letter country code, both upper-cased. A malformed reply or a
 * network error yields false with two empty strings.
 */
package mic.app.gastosdiarios.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLocationV2 {

    @FunctionalInterface
    public interface OnFinished{
        void onFinish(boolean success, String city, String code);
    }

    private static final String TAG = "REQUEST_LOCATION";
    /**
     * A "location_url" system property, when set, is used in place of this address.
     */
    private final static String URL_API = "https://api.ipbase.com/v2/info?apikey=YOUR_IPBASE_API_KEY";

    /**
     * Reads data.location.country.alpha3 and data.location.city.name; a missing level at any point
     * throws, and the catch reports failure with empty strings.
     */
    static void handleLocationResponse(OnFinished listener, JSONObject response) {
        try {
            JSONObject location = response.getJSONObject("data").getJSONObject("location");
            JSONObject country = location.getJSONObject("country");
            JSONObject city = location.getJSONObject("city");
            String countryCode = country.getString("alpha3");
            listener.onFinish(true, city.getString("name").toUpperCase(), countryCode.toUpperCase());
        } catch (JSONException e) {
            Log.e(TAG, "catch -> RequestLocationV2(): " + e.getMessage());
            listener.onFinish(false, "", "");
        }
    }

    static void handleLocationError(OnFinished listener, VolleyError error) {
        Log.e(TAG, "error -> RequestLocationV2(): " + error.getMessage());
        listener.onFinish(false, "", "");
    }

    /**
     * No reference to the request is kept, so the result arrives only through the listener.
     */
    public RequestLocationV2(OnFinished listener) {
        Log.i(TAG, "RequestLocationV2()");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, System.getProperty("location_url", URL_API), null,
                response -> handleLocationResponse(listener, response), error -> handleLocationError(listener, error));
        AppController.getInstance().addToRequestQueue(request);
    }

}
