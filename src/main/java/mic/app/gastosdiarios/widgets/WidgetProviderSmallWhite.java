package mic.app.gastosdiarios.widgets;

import mic.app.gastosdiarios.R;

/**
 * Small white home-screen widget: the figures of WidgetProviderBigBlack on its own layout.
 */
public class WidgetProviderSmallWhite extends WidgetProviderBigBlack
{
    @Override
    protected int getLayout() {
        // The layout must hold the views WidgetProviderBigBlack writes its figures into.
        return R.layout.widget_balance_small_white;
    }
}
