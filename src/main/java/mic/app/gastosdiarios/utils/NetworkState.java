package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Clase para saber si el dispositivo tiene conexion a internet */
public class NetworkState {
    private final Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    /** Devuelve true si hay una red activa y conectada */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as offline.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
