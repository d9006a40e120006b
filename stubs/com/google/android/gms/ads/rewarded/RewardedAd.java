// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK). No ad network
// can be reached here, so every load reports at once that no ad was filled (error code 3, as the
// SDK's ERROR_CODE_NO_FILL) and no RewardedAd is ever handed out.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(3, "No ad to show."));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
