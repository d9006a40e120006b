package mic.app.gastosdiarios.utils;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Test
    public void licenceCheckAnswersUnpaidWithoutPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        // The billing store holds no purchases unless a test adds one.
        assertFalse(new PurchaseManager(context).isLicensed());

        // Flags left by the purchase screen do not pass the check while Google Play has no purchase
        PurchaseManager purchaseManager = new PurchaseManager(context);
        purchaseManager.setInAppLicense(true);
        purchaseManager.setLicense(true);
        // A fresh instance, so the answer comes from the store query, not from the flags just set.
        assertFalse(new PurchaseManager(context).isLicensed());
    }
}
