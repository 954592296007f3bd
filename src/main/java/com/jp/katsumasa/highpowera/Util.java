/*
 * A static helper that reports whether the device currently has a connected network.
 */
package com.jp.katsumasa.highpowera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /**
     * ネットワーク接続確認。端末に接続中のネットワークがあれば true を返す。
     */
    public static boolean netWorkCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network, so that case yields false rather
        // than an exception.
        return info != null && info.isConnected();
    }
}
