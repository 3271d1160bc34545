/*
 * Reports the kind of the currently active network as one of three strings.
 */
package com.pelsarex.android.connectap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "wifi" or "mobile" for the active network, or "unavailable" without a connection.
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unavailable";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, also reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
