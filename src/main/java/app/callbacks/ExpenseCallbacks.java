/*
 * Adapts four unrelated callback interfaces onto one object that holds three untyped values. Each
 * callback method casts target, payload and listener to the types its handler expects, then passes
 * them and the callback's own arguments to a static method. So the caller must build each instance
 * with values that match the one callback it is registered for. A mismatch is only detected at
 * call time, as a ClassCastException.
 */
package app.callbacks;

import android.app.Dialog;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import mic.app.gastosdiarios.activities.ActivityDailyExpenses4Login;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.RequestExchangeRate;
import mic.app.gastosdiarios.utils.RequestLicense;

public final class ExpenseCallbacks implements SynchronizationGuard.CriticalSection, ServerDailyExpenses4.OnResponseUser,
        RequestExchangeRate.OnFinished, RequestLicense.OnFinishedListener
{
    /**
     * Untyped slots whose meaning depends on which callback fires; they are final and set once in
     * the constructor.
     */
    public final Object target, payload, listener;

    public ExpenseCallbacks(Object target, Object payload, Object listener) {
        this.target = target;
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    public final Object execute() {
        // Requires a DefaultScheduler, a TransportContext and an EventInternal, in that order.
        return DefaultScheduler.b((DefaultScheduler) target, (TransportContext) payload, (EventInternal) listener);
    }

    @Override
    public final void finish(boolean isSubscribed) {
        // Here the listener slot is read as a String and passed with the subscription flag.
        PurchaseManager.onRequestFinished((PurchaseManager) target, (PurchaseManager.OnFinishedListener) payload, (String) this.listener, isSubscribed);
    }

    @Override
    public final void onFinish(Boolean yearlyLicensePurchased, String licenseNumber) {
        // Here payload is a String and listener a Dialog, unlike the other handlers.
        FragmentAccounts.onRequestFinished((FragmentAccounts) target, (String) payload, (Dialog) this.listener, yearlyLicensePurchased, licenseNumber);
    }

    @Override
    public final void onResponse(boolean isFinished, boolean isGood, String responseUser) {
        // Here payload is a Functions instance and listener a String, passed with all three
        // response values.
        ActivityDailyExpenses4Login.onUserResponse((ActivityDailyExpenses4Login) target, (Functions) payload, (String) this.listener, isFinished, isGood, responseUser);
    }
}
