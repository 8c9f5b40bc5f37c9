// Stand-in for the Baidu map SDK's map: keeps the markers, the centre and zoom last set, and the marker click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener;
	private LatLng mCenter;
	private float mZoom = 12;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(this, o.mPosition, o.mIcon, o.mExtraInfo);
		mMarkers.add(marker);
		return marker;
	}

	void remove(Marker marker) {
		mMarkers.remove(marker);
	}

	public void clear() {
		mMarkers.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) mCenter = update.target;
		if (!Float.isNaN(update.zoom)) mZoom = update.zoom;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** The markers on the map now, in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** Hands the marker to the click listener as a tap on it would; false when nobody listens. */
	public boolean clickMarker(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	/** Centre of the last map status set, or null. */
	public LatLng getCenter() {
		return mCenter;
	}
}
