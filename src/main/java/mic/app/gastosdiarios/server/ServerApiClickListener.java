package mic.app.gastosdiarios.server;

import android.view.View;

/**
 * Routes clicks by which. Any value besides 0 and 1 closes the progress view.
 */
public final class ServerApiClickListener implements View.OnClickListener {
    public final int which;
    public final ServerApi serverApi;

    public ServerApiClickListener(ServerApi serverApi, int i) {
        this.which = i;
        this.serverApi = serverApi;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                ServerApi.onDeleteAllClick(this.serverApi, view);
                return;
            case 1:
                ServerApi.onBackButtonClick(this.serverApi, view);
                return;
            default:
                ServerApi.onProgressCloseClick(this.serverApi, view);
                return;
        }
    }
}
