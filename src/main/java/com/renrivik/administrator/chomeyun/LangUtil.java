/*
 * Static helper that tells whether any network is up: it returns true only when an active network
 * exists and reports itself connected.
 */
package com.renrivik.administrator.chomeyun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LangUtil {

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
