// Stand-in for the Baidu search SDK's reverse geocode answer: the point asked, the nearest place's name as address, its city and district.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
		public String district;
	}

	private final LatLng mLocation;
	private final String mAddress;
	private final AddressComponent mAddressDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng location, String address, String city, String district) {
		mLocation = location;
		mAddress = address;
		mAddressDetail.city = city;
		mAddressDetail.district = district;
		if (address == null) error = ERRORNO.RESULT_NOT_FOUND;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
