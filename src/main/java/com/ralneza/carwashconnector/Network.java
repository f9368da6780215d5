package com.ralneza.carwashconnector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a network connection, from ConnectivityManager's active network.
 */
public abstract class Network {

    public static boolean isAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, or one still connecting, counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
