package mic.app.gastosdiarios.widgets;

import mic.app.gastosdiarios.R;

/**
 * Big white home-screen widget: the figures of WidgetProviderBigBlack on its own layout.
 */
public class WidgetProviderBigWhite extends WidgetProviderBigBlack
{
    @Override
    protected int getLayout() {
        // The layout must hold the views WidgetProviderBigBlack writes its figures into.
        return R.layout.widget_balance_big_white;
    }
}
