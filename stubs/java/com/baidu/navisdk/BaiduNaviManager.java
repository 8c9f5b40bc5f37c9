// Stand-in for the Baidu navigation SDK (a host program): the engine starts at once and a navigation request is kept as the last route; no routing.
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.model.LatLng;

public class BaiduNaviManager {
	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}

	private static final BaiduNaviManager sInstance = new BaiduNaviManager();
	private LatLng mLastEnd;
	private String mLastEndName;

	public static BaiduNaviManager getInstance() {
		return sInstance;
	}

	public void initEngine(Activity activity, String path, NaviEngineInitListener listener) {
		listener.engineInitStart();
		listener.engineInitSuccess();
	}

	public void uninitEngine(Context context) {
	}

	public void launchNavigator(Activity activity, double startLat, double startLon, String startName,
			double endLat, double endLon, String endName) {
		mLastEnd = new LatLng(endLat, endLon);
		mLastEndName = endName;
	}

	/** End of the last navigation asked, or null. */
	public LatLng getLastEnd() {
		return mLastEnd;
	}

	public String getLastEndName() {
		return mLastEndName;
	}
}
