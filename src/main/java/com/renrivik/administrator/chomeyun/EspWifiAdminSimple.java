/*
 * Reports the SSID and BSSID of the Wi-Fi network the phone has joined, or null when Wi-Fi is not
 * connected. Both getters go through getConnectionInfo, which checks the Wi-Fi state in
 * ConnectivityManager before it asks WifiManager.
 */
package com.renrivik.administrator.chomeyun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前连接的 Wi-Fi 的 SSID 和 BSSID
 */
public class EspWifiAdminSimple {

	private Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/**
	 * 未连接 Wi-Fi 时返回 null；SSID 去掉两边的引号
	 */
	public String getWifiConnectedSsid() {
		WifiInfo info = getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		// Android gives the SSID in double quotes, so "\"Home\"" becomes "Home". The length check
		// leaves a single quote character as it is, which substring(1, 0) would reject.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getWifiConnectedBssid() {
		WifiInfo info = getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	private WifiInfo getConnectionInfo() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing or unconnected Wi-Fi network gives null, so both getters return null.
		if (wifi == null || !wifi.isConnected()) {
			return null;
		}
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
