package com.yy.androidlib.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells listeners when the device gets or loses a network connection, from the connectivity
 * broadcast. Only changes are told: the first broadcast after register sets the known state.
 */
public final class NetworkMonitor {

    public interface NetworkListener {
        void onConnect();

        void onDisconnect();
    }

    private NetworkMonitor() {
    }

    public static void register(Context context, final NetworkListener listener) {
        final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        final boolean[] connected = {NetworkUtils.isNetworkAvailable(app)};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean now = NetworkUtils.isNetworkAvailable(app);
                if (now == connected[0]) {
                    return;
                }
                connected[0] = now;
                if (now) {
                    listener.onConnect();
                } else {
                    listener.onDisconnect();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
