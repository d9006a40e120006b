/*
 * Dispatches close, back or continue clicks for various screens and holders through one listener
 * type. param holds the single object the handler needs, and kind picks the handler, casting param
 * to that handler's type. Some targets are static methods that take param as their first argument;
 * others are instance methods called on param itself.
 */
package mic.app.gastosdiarios.activities;

import android.view.View;

import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.utils.RequestLicense;

public final class ObjectClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Receiver or argument for the chosen handler; its runtime type must fit the kind, e.g. an
     * ActivityWelcome for kind 5, or the cast throws.
     */
    public final Object param;

    public ObjectClickListener(Object param, int kind) {
        this.param = param;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {

            case 0:
                ActivityDatabase.onBackClick(
                        (ActivityDatabase) this.param,
                        view);
                break;

            case 1:
                ActivityDevelopment.onBackClick(
                        (ActivityDevelopment) this.param,
                        view);
                break;

            case 2:
                ActivityHelp.onNavigationClick(
                        (ActivityHelp) this.param,
                        view);
                break;

            case 3:
                ((ActivityShowPhotos) this.param).onCloseClick(view);
                break;

            case 4:
                ((ActivityStore) this.param).navigateBack(view);
                break;

            case 5:
                ActivityWelcome.onContinueClick(
                        (ActivityWelcome) this.param,
                        view);
                break;

            case 6:
                AdapterCardViews.onChartPieClick(
                        (HolderChartPie) this.param,
                        view);
                break;

            case 7:
                ((ActivityDropboxLogin) this.param).onCloseClicked(view);
                break;

            case 8:
                ((DropboxV2) this.param).onCloseClicked(view);
                break;

            // Kinds 9 and up, and negatives, expect a RequestLicense.
            default:
                ((RequestLicense) this.param).handleCloseClick(view);
                break;
        }
    }

}
