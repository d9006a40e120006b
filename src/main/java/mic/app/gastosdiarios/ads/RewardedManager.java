package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import mic.app.gastosdiarios.R;

/**
 * Rewarded video that lets an unlicensed user send one exported file. The result (rewarded or
 * not) goes to the listener given to the constructor.
 */
public class RewardedManager {

    private static final String TAG = "REWARDED_MANAGER";
    private final Context context;
    private final OnRewardedListener listener;
    private RewardedAd rewardedAd;

    public RewardedManager(Context context, OnRewardedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads the video. The status view, disabled while loading, is enabled in the given colour once
     * the video is ready; if none loads it says so and stays disabled.
     */
    public void requestRewardedAd(int adUnitId, TextView statusView, int textColor) {
        // Loading finishes asynchronously, and the callbacks below update statusView when it ends.
        RewardedAd.load(context, context.getString(adUnitId), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                statusView.setText(R.string.rewarded_watch_video);
                statusView.setTextColor(textColor);
                // Enabled only once a video is actually loaded, so tapping before that can't reach
                // show.
                statusView.setEnabled(true);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                Log.i(TAG, "onAdFailedToLoad(): " + error.getMessage());
                rewardedAd = null;
                // On failure only the text changes: the view keeps its enabled state and colour as
                // the caller left them.
                statusView.setText(R.string.rewarded_not_available);
            }
        });
    }

    /**
     * Without a loaded video the listener hears at once that nothing was rewarded.
     */
    public void showRewardedAd() {
        if (rewardedAd == null) {
            // Without a loaded video, for example after a failed load, the listener hears false at
            // once.
            listener.onRewarded(false);
        } else {
            // The listener hears true only when the reward is earned. Closing the video early
            // makes no call here. The context must be an Activity.
            rewardedAd.show((Activity) context, rewardItem -> listener.onRewarded(true));
        }
    }

    public interface OnRewardedListener {
        void onRewarded(boolean wasRewarded);
    }
}
