// Stand-in for the Baidu search SDK's geocoder: looks places up in the gazetteer; answers arrive through the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** The place of the city whose name, or district and name, is the address. */
	public boolean geocode(final GeoCodeOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Gazetteer.Place found = null;
				for (Gazetteer.Place p : Gazetteer.places()) {
					if (p.inCity(option.mCity) && option.mAddress != null
							&& (option.mAddress.equals(p.name) || option.mAddress.equals(p.district + p.name))) {
						found = p;
						break;
					}
				}
				if (mListener != null) {
					mListener.onGetGeoCodeResult(new GeoCodeResult(option.mAddress, found == null ? null : found.pt));
				}
			}
		});
		return true;
	}

	/** The nearest place: its name is the address. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Gazetteer.Place p = Gazetteer.nearest(option.mLocation);
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(p == null
							? new ReverseGeoCodeResult(option.mLocation, null, null, null)
							: new ReverseGeoCodeResult(option.mLocation, p.name, p.city, p.district));
				}
			}
		});
		return true;
	}

	public void destroy() {
	}
}
