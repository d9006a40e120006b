package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * Interstitial ad of the report screens: it is requested when the screen opens and shown once,
 * after the report is calculated. Licensed users get none.
 */
public class InterstitialManager {

    private static final String ADS = "AD_INTERSTITIAL";
    private final Context context;
    private final PurchaseManager purchaseManager;
    private InterstitialAd interstitialAd;

    public InterstitialManager(Context context) {
        this.context = context;
        purchaseManager = new PurchaseManager(context);
    }

    public void requestNewInterstitial() {
        // Licensed users make no request, so interstitialAd stays null and showInterstitial does
        // nothing.
        if (purchaseManager.isLicensed()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getString(R.string.id_admob_interstitial_reports), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Loading finishes asynchronously. A showInterstitial call before this
                        // point shows nothing.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.i(ADS, "onAdFailedToLoad(): " + adError.getMessage() + " (" + adError.getCode() + ")");
                        // After a failure, showInterstitial is a no-op until a later request
                        // loads.
                        interstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        // An interstitial is shown only once; the next report waits for a new request.
        if (interstitialAd != null) {
            // The context must be an Activity; any other context makes this cast throw.
            interstitialAd.show((Activity) context);
            interstitialAd = null;
        }
    }
}
