// Stand-in for the Baidu map SDK's marker: a position, an icon and an extra-info Bundle on a BaiduMap.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final BaiduMap mMap;
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private Bundle mExtraInfo;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
		mMap = map;
		mPosition = position;
		mIcon = icon;
		mExtraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public void remove() {
		mMap.remove(this);
	}
}
