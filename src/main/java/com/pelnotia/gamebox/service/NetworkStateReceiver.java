/*
 * Keeps a static list of listeners. On each connectivity broadcast it asks ConnectivityManager for
 * the active network and tells every listener whether it is connected. Because the list is static,
 * every receiver instance notifies the same listeners registered through the static methods.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners whether the network is connected each time connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static final List<NetworkListener> listeners = new ArrayList<>();

    public static void addListener(NetworkListener listener) {
        // A second registration of the same listener is ignored, so each listener is told once per
        // change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Loops over a copy, so a listener may add or remove listeners from inside its callback.
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            listener.onNetworkChanged(connected);
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }
}
