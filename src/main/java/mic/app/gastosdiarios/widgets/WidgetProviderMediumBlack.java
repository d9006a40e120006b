package mic.app.gastosdiarios.widgets;

import mic.app.gastosdiarios.R;

/**
 * Medium black home-screen widget: the figures of WidgetProviderBigBlack on its own layout.
 */
public class WidgetProviderMediumBlack extends WidgetProviderBigBlack
{
    @Override
    protected int getLayout() {
        // The layout must hold the views WidgetProviderBigBlack writes its figures into.
        return R.layout.widget_balance_medium_black;
    }
}
