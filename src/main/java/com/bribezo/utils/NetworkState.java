/*
 * Process-wide singleton that answers connectivity questions from the ConnectivityManager's active
 * network.
 */
package com.bribezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {
    private static final NetworkState networkstate = new NetworkState();
    private Context context;

    private NetworkState() {
    }


    public static NetworkState getInstance() {
        return networkstate;
    }

    /**
     * Must be called before isConnected or getConnectivityStatus, since both dereference this
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Returns the active network's ConnectivityManager type constant, or -1 when there is none.
     */
    public int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            return activeNetwork.getType();
        } else {
            return -1;
        }
    }
}
