package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.io.File;
import java.util.Map;

import kotlinx.coroutines.Deferred;

import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.activities.ActivityStore;
import mic.app.gastosdiarios.fragments.FragmentIntro01;
import mic.app.gastosdiarios.server.ServerApi;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.RequestLicense;

import org.json.JSONObject;

/**
 * One class serves several callback interfaces; the tag chooses which static handler runs, and b
 * and c carry its arguments.
 */
public final class a_2 implements CallbackToFutureAdapter.Resolver, SynchronizationGuard.CriticalSection, AcknowledgePurchaseResponseListener, RequestLicense.OnFinishedListener, Response.Listener, Response.ErrorListener {
    public final int a;
    public final Object b;
    public final Object c;

    /**
     * The tag must match the callback this instance is registered for, because every branch casts
     * b and c without checking them.
     */
    public a_2(final int a, final Object b, final Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
        return CoroutineAdapterKt.a((Deferred) this.b, this.c, completer);
    }

    @Override
    public final Object execute() {
        // Tag 1 passes c as an Iterable; any other tag passes c as a Map, so a wrong tag fails
        // with a ClassCastException.
        final int tag = this.a;
        final Uploader uploader = (Uploader) this.b;
        switch (tag) {
            case 1:
                return Uploader.g(uploader, (Iterable) this.c);
            default:
                return Uploader.c(uploader, (Map) this.c);
        }
    }

    @Override
    public final void finish(final boolean success) {
        // Tag 4 goes to the license purchase screen; every other tag falls through to the intro
        // fragment, with b and c in that fragment's order.
        switch (this.a) {
            case 4:
                ActivityLicensePurchase.postSearchResult((String) this.c, (ActivityLicensePurchase) this.b, success);
                return;
            default:
                FragmentIntro01.onRequestLicenseFinished((FragmentIntro01) this.b, (String) this.c, success);
                return;
        }
    }

    @Override
    public final void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        // Tag 3 acknowledges through the license purchase screen; any other tag goes to the store
        // screen.
        switch (this.a) {
            case 3:
                ActivityLicensePurchase.onPurchaseAcknowledged((ActivityLicensePurchase) this.b, (Purchase) this.c, billingResult);
                return;
            default:
                ActivityStore.onPurchaseAcknowledged((ActivityStore) this.b, (Purchase) this.c, billingResult);
                return;
        }
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        // The tag is not checked here, so b must be a JSONObject whenever this instance is used as
        // an error listener.
        ServerDailyExpenses4.onSearchUserError((JSONObject) this.b, (ServerDailyExpenses4.OnResponseUser) this.c, volleyError);
    }

    @Override
    public final void onResponse(final Object o) {
        // Tag 7 expects a NetworkResponse from the mail upload; any other tag expects a JSONObject
        // from the user search.
        switch (this.a) {
            case 7:
                ServerApi.onSendMailFileResponse((ServerApi) this.b, (File) this.c, (NetworkResponse) o);
                return;
            default:
                ServerDailyExpenses4.onSearchUserResponse((ServerDailyExpenses4) this.b, (ServerDailyExpenses4.OnResponseUser) this.c, (JSONObject) o);
                return;
        }
    }
}
