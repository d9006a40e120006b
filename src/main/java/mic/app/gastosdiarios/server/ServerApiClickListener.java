/*
 * Passes a view click, with the clicked view, to one of three ServerApi handlers chosen by which:
 * 0 goes to onDeleteAllClick, 1 to onBackButtonClick, and any other value to onProgressCloseClick.
 */
package mic.app.gastosdiarios.server;

import android.view.View;

public final class ServerApiClickListener implements View.OnClickListener {
    public final int which;
    public final ServerApi serverApi;

    public ServerApiClickListener(ServerApi serverApi, int which) {
        this.which = which;
        this.serverApi = serverApi;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                this.serverApi.onDeleteAllClick(view);
                return;
            case 1:
                this.serverApi.onBackButtonClick(view);
                return;
            default:
                this.serverApi.onProgressCloseClick(view);
                return;
        }
    }
}
