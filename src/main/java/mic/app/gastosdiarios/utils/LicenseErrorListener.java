/*
 * Routes a failed Volley license request to RequestLocense's matching handler: kind 0 marks an
 * insert request and any other kind a search request, so one class serves both error paths.
 */
package mic.app.gastosdiarios.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LicenseErrorListener implements Response.ErrorListener
{
    public final int kind;
    public final RequestLicense license;

    public LicenseErrorListener(RequestLicense requestLicense, int i) {
        this.kind = i;
        this.license = requestLicense;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        switch (this.kind)
        {
            case 0:
                this.license.handleInsertError(volleyError);
                break;
            default:
                this.license.handleSearchError(volleyError);
        }
    }
}
