/*
 * Shows an AdMob banner in the host Activity's layoutBanner container and keeps the floating
 * action button clear of it. setBanner builds and loads a new AdView unless a license is held or
 * the add-expense tour flag is set. The ad listener then shows or hides the container, and after a
 * load it moves the button above the banner. setPause, setResume and setDestroy forward the
 * Activity lifecycle to that AdView. initializeAdMob starts the SDK, and getItemBanner builds a
 * separate inline banner that this class does not keep.
 */
package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Map;
import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.floatingbutton.FloatingActionButton;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class BannerManager {

    /**
     * Must be an Activity for setBanner, which casts it to find layoutBanner.
     */
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences; // shared
    private final PurchaseManager purchaseManager; // purchase
    /**
     * Null until setFloatingActionButton is called; while null, a loaded ad moves no button.
     */
    private FloatingActionButton floatingActionButton;
    private FrameLayout layoutBanner; // main
    private static final String ADS = "AD_BANNER"; // debug
    /**
     * Null until a banner is first created; the lifecycle methods skip it while null.
     */
    private AdView bannerAdMob;

    public BannerManager(Context context) {
        // source
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        // purchase
        purchaseManager = new PurchaseManager(context);
    }

    // AdMob ___________________________________________________________
    // AdMob ___________________________________________________________
    // AdMob ___________________________________________________________

    // banner
    private void setBannerAdMob(int unit) {
        // The tour flag, which defaults to false, and the license are both read on every call, so
        // each setBanner call decides afresh whether ads show.
        Log.i(ADS, "setBannerAdMob()");
        // guide
        boolean tour = preferences.getBoolean("tour_add_expense", false);
        // layout
        layoutBanner = ((Activity) context).findViewById(R.id.layoutBanner);
        // Clears the AdView left by an earlier call, so repeated setBanner calls don't stack
        // banners in the container.
        layoutBanner.removeAllViews();
        // is active
        if (!purchaseManager.isLicensed() && !tour) {
            // banner
            bannerAdMob = new AdView(context);
            // insert
            bannerAdMob.setAdUnitId(context.getString(unit));
            // add view
            layoutBanner.addView(bannerAdMob);
            //  load
            loadBannerAdMob();
            // listener
            bannerAdMob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.i(ADS, "setBannerAdMob.onAdClosed()");
                    // After a closed ad, requests a new one through the same sizing and loading
                    // path as the first load.
                    loadBannerAdMob();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    Log.i(ADS, "setBannerAdMob.onAdFailedToLoad(): " + adError.getMessage() + " (" + adError.getCode() + ")");
                    // A failed load sets the container to GONE, so it takes no layout space.
                    showBanner(false);
                }

                @Override
                public void onAdLoaded() {
                    // The container is made visible first, and the button is moved 250 ms later on
                    // the main thread, so updateFloatingButton reads the AdView height after that.
                    Log.i(ADS, "setBannerAdMob.onAdLoaded()");
                    // show
                    showBanner(true);
                    // fab
                    new Handler(Looper.getMainLooper()).postDelayed(() -> updateFloatingButton(), 250);
                }
            });
        } else {
            Log.i(ADS, "Banner is hidden!");
            showBanner(false);
        }
    }

    // load
    private void loadBannerAdMob() {
        Log.i(ADS, "loadBannerAdMob()");
        try {
            // admob
            AdMob admob = new AdMob(context);
            // size
            AdSize adSize = admob.getBannerSize(layoutBanner.getWidth());
            // Derived from the container's current pixel width.
            bannerAdMob.setAdSize(adSize);
            // config
            RequestConfiguration configuration = admob.requestConfiguration();
            MobileAds.setRequestConfiguration(configuration);
            // request
            AdRequest adRequest = new AdRequest.Builder().build();
            // load
            bannerAdMob.loadAd(adRequest);
        } catch (NullPointerException e) {
            // A NullPointerException in sizing, configuration or loading is only logged, and no
            // request is sent.
            Log.i(ADS, "error: " + e.getMessage());
        }
    }

    // floating
    private void updateFloatingButton() {
        // valid
        if (functions.isTabletLandscape() || floatingActionButton == null) {
            // Tablet landscape and a missing button leave the button alone. Otherwise the bottom
            // margin is the banner height plus the margin, e.g. 150 + 48 = 198 px. It falls back
            // to the button size only when that sum is 0.
            return;
        }
        // fab button size
        int fabSize = context.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        // space
        int margin = context.getResources().getDimensionPixelSize(R.dimen.action_button_margin);
        // banner height plus margin
        int banner = bannerAdMob.getHeight() + margin;
        // default
        int bottomMargin = banner == 0 ? fabSize : banner;
        // position
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fabSize, fabSize, Gravity.BOTTOM | Gravity.END);
        // modify
        params.setMargins(margin, margin, margin, bottomMargin);
        // apply
        floatingActionButton.setLayoutParams(params);
    }

    // show
    private void showBanner(boolean visible) {
        layoutBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // class __________________________________________________________
    // class __________________________________________________________
    // class __________________________________________________________

    // floating button
    public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
        // Must be called before an ad loads for that load to move the button.
        this.floatingActionButton = floatingActionButton;
    }

    // status
    private static void logAdapterStatuses(@NonNull InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (final String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            // Null entries are skipped; every other adapter's state is logged at debug level.
            if (status != null) {
                Log.d(ADS, "Adapter: " + adapterClass + ", Status: " + status.getInitializationState());
            }
        }
    }

    // banner
    public AdView getItemBanner() {
        // size
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320);
        // banner
        AdView bannerAdView = new AdView(context);
        // A 320 dp width with the current orientation's inline adaptive height, using the reports
        // unit id.
        bannerAdView.setAdUnitId(context.getString(R.string.id_admob_banner_reports));
        bannerAdView.setAdSize(adSize);
        // request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts at once; the caller must add the view to a layout and handle its
        // lifecycle, since no reference is kept here.
        bannerAdView.loadAd(adRequest);
        // apply
        return bannerAdView;
    }

    // init
    public void initializeAdMob() {
        try {
            // The completion callback only logs adapter states; this method returns without
            // waiting for it.
            Log.i(ADS, "initializeAdMob()");
            // init
            MobileAds.initialize(context, status -> logAdapterStatuses(status));
        } catch (NullPointerException e) {
            Log.e(ADS, Objects.requireNonNull(e.getMessage()));
        }
    }

    // default
    public void setBanner(int bannerId) {
        // Takes a string resource id holding the unit id, resolved with getString when the AdView
        // is created.
        setBannerAdMob(bannerId);
    }

    // cycle
    public void setPause() {
        if (bannerAdMob != null) {
            bannerAdMob.pause();
        }
    }

    // resume
    public void setResume() {
        // resume
        if (bannerAdMob != null) {
            bannerAdMob.resume();
        }
        // purchased
        if (purchaseManager.isLicensed()) {
            if (layoutBanner != null) {
                // Checked on every resume, so a license present at that time hides the container
                // even though the earlier AdView is kept.
                layoutBanner.setVisibility(View.GONE);
            }
        }
    }

    // destroy
    public void setDestroy() {
        // admob
        if (bannerAdMob != null) {
            bannerAdMob.destroy();
        }
    }
}
