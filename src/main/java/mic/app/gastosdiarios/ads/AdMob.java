package mic.app.gastosdiarios.ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Collections;

/**
 * Settings of the AdMob banners: the size for the width of the banner's container and the
 * configuration of the requests.
 */
public class AdMob {

    private final Context context;

    public AdMob(Context context) {
        this.context = context;
    }

    /**
     * The width is in pixels; the SDK wants dp. A container not laid out yet (width 0) gets the
     * width of the screen.
     */
    public AdSize getBannerSize(int width) {
        // Example: a width of 1080 px at density 2.75 gives 392 dp, as the cast truncates 392.7.
        float density = context.getResources().getDisplayMetrics().density;
        // A negative width is treated like 0.
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, (int) (width / density));
    }

    public RequestConfiguration requestConfiguration() {
        // The list of test devices is empty, so no device is treated as a test device.
        return new RequestConfiguration.Builder().setTestDeviceIds(Collections.emptyList()).build();
    }
}
