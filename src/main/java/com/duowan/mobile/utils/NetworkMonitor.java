/*
 * One shared BroadcastReceiver that reads the active network state on each broadcast and sends one
 * callback to every registered listener. Listeners are kept in a copy-on-write set, so adding or
 * removing one during a dispatch does not disturb it, and a listener added twice is called only
 * once.
 */
package com.duowan.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives connectivity changes and tells the listeners the network type that connected,
 * is connecting or went away.
 */
public final class NetworkMonitor extends BroadcastReceiver {

    public interface NetworkListener {
        void onConnected(int type);

        void onDisconnected(int type);

        void onConnecting(int type);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final CopyOnWriteArraySet<NetworkListener> listeners = new CopyOnWriteArraySet<NetworkListener>();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    private NetworkMonitor() {
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    /**
     * Same as addListener.
     */
    public void registerListener(NetworkListener listener) {
        addListener(listener);
    }

    public void unregisterListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // With no active network, listeners get -1 instead of a real type.
        if (info == null) {
            for (NetworkListener listener : listeners) {
                listener.onDisconnected(-1);
            }
            return;
        }
        int type = info.getType();
        for (NetworkListener listener : listeners) {
            // Connected wins over connecting; the state comes from one snapshot, so every listener
            // gets the same callback.
            if (info.isConnected()) {
                listener.onConnected(type);
            } else if (info.isConnectedOrConnecting()) {
                listener.onConnecting(type);
            } else {
                listener.onDisconnected(type);
            }
        }
    }
}
