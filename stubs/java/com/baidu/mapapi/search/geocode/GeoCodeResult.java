// Stand-in for the Baidu search SDK's geocode answer: the address asked and its position (null when not found).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final String mAddress;
	private final LatLng mLocation;

	GeoCodeResult(String address, LatLng location) {
		mAddress = address;
		mLocation = location;
		if (location == null) error = ERRORNO.RESULT_NOT_FOUND;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
