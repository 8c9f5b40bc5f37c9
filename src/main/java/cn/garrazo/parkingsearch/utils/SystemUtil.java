/*
 * Reads device state through the application context from App.get(): whether an active network is
 * connected, and the display height in pixels.
 */
package cn.garrazo.parkingsearch.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garrazo.parkingsearch.App;

/**
 * 系统信息：网络是否可用、屏幕高度
 */
public class SystemUtil {

	public static boolean isNetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getDeviceHeight() {
		return App.get().getResources().getDisplayMetrics().heightPixels;
	}
}
