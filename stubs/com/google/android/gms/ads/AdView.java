// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view that stays
// empty. No ad network can be reached here, so every load tells the listener that no ad was
// filled (error code 3, as the SDK's ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // As in the SDK, the result comes later on the main thread, so a listener set after loadAd hears it.
    public void loadAd(AdRequest adRequest) {
        // Loads without an ad size or unit ID, where the SDK throws.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show."));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
