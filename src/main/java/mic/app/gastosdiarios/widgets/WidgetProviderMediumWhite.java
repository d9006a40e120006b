package mic.app.gastosdiarios.widgets;

import mic.app.gastosdiarios.R;

/**
 * Medium white home-screen widget: the figures of WidgetProviderBigBlack on its own layout.
 */
public class WidgetProviderMediumWhite extends WidgetProviderBigBlack
{
    @Override
    protected int getLayout() {
        // The layout must hold the views WidgetProviderBigBlack writes its figures into.
        return R.layout.widget_balance_medium_white;
    }
}
