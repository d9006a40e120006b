/*
 * Routes a successful Volley license response to one of three RequestLicense handlers, and kind
 * picks insert, search or refund. The caller's OnFinishedListener travels with the response so the
 * chosen handler can report its outcome.
 */
package mic.app.gastosdiarios.utils;

import com.android.volley.Response;

import org.json.JSONObject;

public final class LicenseResponseListener implements Response.Listener
{
    public final int kind;
    public final RequestLicense license;
    public final RequestLicense.OnFinishedListener listener;

    public LicenseResponseListener(RequestLicense requestLicense, RequestLicense.OnFinishedListener onFinishedListener, int i) {
        this.kind = i;
        this.license = requestLicense;
        this.listener = onFinishedListener;
    }

    @Override
    public final void onResponse(Object obj) {
        switch (this.kind)
        {
            case 0:
                this.license.handleInsertResponse(this.listener, (JSONObject) obj);
                break;
            case 1:
                this.license.handleSearchResponse(this.listener, (JSONObject) obj);
                break;
            // Kind 2, like any value other than 0 or 1, falls through to the refund handler.
            default:
                this.license.handleRefundResponse(this.listener, (JSONObject) obj);
        }
    }
}
