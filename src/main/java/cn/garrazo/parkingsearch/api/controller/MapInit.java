/*
 * Runs the main map screen. initMap starts the navigation engine, sends marker taps to the park
 * panel and starts location updates. The first fix centres the map, looks up the address and
 * starts a nearby search; later fixes only update the shared current position. Each search is
 * tagged with a random number, and the handler draws markers only for the newest tag. Each marker
 * carries its Parking, so a tap can open the panel. Positions, radius, search mode, city and the
 * engine flag live in the CurrentUserInfo singleton and are read and written across these steps.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.utils.DialogUtil;
import cn.garrazo.parkingsearch.utils.SharMethod;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.BaiduNaviManager;

import java.util.List;
import java.util.Random;

/**
 * 主界面地图：导航引擎、定位、附近停车场标记和停车场信息面板
 */
public class MapInit {
	private Activity mActivity;
	private BaiduMap mBaiduMap;
	private LocationManager mLocationManager;
	/**
	 * True until the first fix arrives; onLocation uses it so only that fix moves the camera,
	 * geocodes the address and starts a search.
	 */
	private boolean mIsFirstLoc = true;
	/**
	 * Tag of the latest search, compared with msg.arg1 in the handler; it stays 0 until the first
	 * search, and messages tagged 0 are always dropped.
	 */
	private int randomNum = 0;

	public MapInit(Activity activity, MapView mapView) {
		mActivity = activity;
		mBaiduMap = mapView.getMap();
	}

	/**
	 * The engine result is only recorded in CurrentUserInfo; nothing in this class waits for it
	 * before continuing.
	 */
	public void initMap() {
		// 导航引擎
		BaiduNaviManager.getInstance().initEngine(mActivity,
				mActivity.getFilesDir().getAbsolutePath(),
				new BaiduNaviManager.NaviEngineInitListener() {
					@Override
					public void engineInitStart() {
					}

					@Override
					public void engineInitSuccess() {
						CurrentUserInfo.getInstance().setIsEngineInitSuccess(true);
					}

					@Override
					public void engineInitFail() {
						CurrentUserInfo.getInstance().setIsEngineInitSuccess(false);
					}
				});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Markers without extra info are left to the map by returning false; markers added
				// by the handler carry their Parking under the key "parking".
				Bundle bundle = marker.getExtraInfo();
				if (bundle == null) {
					return false;
				}
				showParkView((Parking) bundle.getSerializable("parking"));
				return true;
			}
		});

		// 定位
		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are asked for a last known fix, even a disabled one, and the newest by
		// time wins. For example, GPS at t=1000 ms and network at t=2000 ms gives the network fix,
		// so the map can centre before any live update arrives.
		Location last = null;
		String[] providers = { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (mLocationManager.isProviderEnabled(provider)) {
				// Updates come at most every 5000 ms and 10 m and go to locationListener.
				mLocationManager.requestLocationUpdates(provider, 5000, 10,
						locationListener);
			}
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null
					&& (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last != null) {
			onLocation(last);
		}
	}

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 页面关闭后不再接收位置
			if (mActivity.isFinishing()) {
				mLocationManager.removeUpdates(this);
				return;
			}
			onLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Every fix updates the current position; only the first also centres the map at zoom 16,
	 * reverse-geocodes it and runs an unlimited, unfiltered search.
	 */
	private void onLocation(Location location) {
		LatLng latLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		CurrentUserInfo.getInstance().setCurrentPosition(latLng);
		if (mIsFirstLoc) {
			mIsFirstLoc = false;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16));
			refreshAddress(latLng);
			currentLatLngSearch(0, false);
		}
	}

	/**
	 * 在搜索中心附近搜索停车场
	 * 
	 * @param limit
	 *            最多返回个数，0为不限
	 * @param isConditions
	 *            是否按筛选条件搜索（趴一下）
	 */
	public void currentLatLngSearch(int limit, boolean isConditions) {
		// The search centre comes from getPosition, not from the device fix; with no centre yet,
		// the call does nothing.
		LatLng ptCenter = CurrentUserInfo.getInstance().getPosition();
		if (ptCenter == null) {
			return;
		}
		// The mode is stored because the handler runs later and reads it to decide whether to open
		// the first result's panel.
		CurrentUserInfo.getInstance().setIsPa(isConditions);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ptCenter));
		int radius = CurrentUserInfo.getInstance().getRadius();
		// A fresh tag per search makes results of an older search that arrive after a newer one
		// has started fail the handler's arg1 check.
		randomNum = (new Random()).nextInt() + 1;
		new ParkData().Nearby(mActivity, handler, ptCenter, radius, limit,
				isConditions, null, randomNum);
	}

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that built MapInit.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 只处理最新一次搜索的结果
			if (msg.arg1 == 0 || msg.arg1 != randomNum) {
				return;
			}
			ProgressDialog spd = DialogUtil.createSpinnerProgressDialog(
					mActivity, "搜索中。。。", true);
			if (spd.isShowing()) {
				spd.dismiss();
			}
			// A non-zero what is treated as a failed search, and the old markers stay on the map.
			if (msg.what != 0 || mActivity.isFinishing()) {
				return;
			}
			List<Parking> parks = (List<Parking>) msg.obj;
			// Old markers and the panel are removed before drawing, so an empty list leaves a
			// blank map.
			mBaiduMap.clear();
			hideParkView();
			for (Parking park : parks) {
				// Coordinates arrive as text and are parsed for each park.
				LatLng latLng = new LatLng(
						SharMethod.getDoubleByString(park.getLat()),
						SharMethod.getDoubleByString(park.getLon()));
				Bundle bundle = new Bundle();
				bundle.putSerializable("parking", park);
				mBaiduMap.addOverlay(new MarkerOptions()
						.position(latLng)
						.icon(BitmapDescriptorFactory.fromBitmap(SharMethod
								.getMapIconBitmap(mActivity, park, false, null)))
						.extraInfo(bundle));
			}
			// In filtered mode the first park in the returned list gets its panel at once; the
			// list order decides which park that is.
			if (CurrentUserInfo.getInstance().getIsPa() && parks.size() > 0) {
				showParkView(parks.get(0));
			}
		}
	};

	/**
	 * Empties and hides the main_prompt container that showParkView fills.
	 */
	private void hideParkView() {
		ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.main_prompt);
		container.removeAllViews();
		container.setVisibility(View.GONE);
	}

	/**
	 * 显示停车场信息面板
	 */
	private void showParkView(final Parking park) {
		// Each call replaces the panel content, so only one park is shown at a time.
		ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.main_prompt);
		container.removeAllViews();
		View view = LayoutInflater.from(mActivity).inflate(R.layout.main_1_view,
				container, false);

		((TextView) view.findViewById(R.id.main_1_park_name)).setText(park.getName());

		// An iconprice of "5" shows "价钱: 5/小时"; an empty value or the literal text "null" shows
		// the no-price text.
		String priceTxt = park.getIconprice();
		if (!TextUtils.isEmpty(priceTxt) && !priceTxt.equals("null")) {
			priceTxt = "价钱: " + priceTxt + "/小时";
		} else {
			priceTxt = "暂无价格信息";
		}
		((TextView) view.findViewById(R.id.main_1_park_jia_ge)).setText(priceTxt);

		// Distance is measured from the device fix, falling back to the search centre when no fix
		// exists yet.
		LatLng from = CurrentUserInfo.getInstance().getCurrentPosition();
		if (from == null) {
			from = CurrentUserInfo.getInstance().getPosition();
		}
		((TextView) view.findViewById(R.id.main_1_park_ju_li)).setText("距离: "
				+ SharMethod.getDistance(from,
						new LatLng(SharMethod.getDoubleByString(park.getLat()),
								SharMethod.getDoubleByString(park.getLon()))));

		// The box starts checked when a favourite with this parkId exists; favourites are found
		// and removed by parkId.
		final ParkingDatabase database = new ParkingDatabase(mActivity);
		final CheckBox collection = (CheckBox) view
				.findViewById(R.id.checkBox_main1_collection);
		collection.setChecked(database.queryCollectionByPid(park.getParkId()) != null);
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击后的选中状态即目标状态
				boolean ok;
				String resultTxt;
				if (collection.isChecked()) {
					park.setId(null);
					ok = database.saveCollection(park);
					resultTxt = ok ? "收藏成功" : "收藏失败";
				} else {
					ok = database.removeCollection(park.getParkId());
					resultTxt = ok ? "删除成功" : "删除失败";
				}
				// On failure the box is flipped back, so it keeps matching what is stored.
				if (!ok) {
					collection.setChecked(!collection.isChecked());
				}
				Toast.makeText(mActivity, resultTxt, Toast.LENGTH_SHORT).show();
			}
		});

		view.findViewById(R.id.main1_moreParkingInfo_frameLay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail page needs a non-empty parkId, passed as the "pid" extra.
						String pid = park.getParkId();
						if (!TextUtils.isEmpty(pid)) {
							Intent intent = new Intent(mActivity,
									ParkingDetailActivity.class);
							intent.putExtra("pid", pid);
							mActivity.startActivity(intent);
						} else {
							Toast.makeText(mActivity, "获取不到车场信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		view.findViewById(R.id.main_1_qu_zhe_li_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The park's id, text coordinates and name are passed to
						// SharMethod.chooseGetway.
						SharMethod.chooseGetway(mActivity, park.getParkId(),
								park.getLat(), park.getLon(), park.getName());
					}
				});

		container.addView(view);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * 反查地址：地址显示在主界面，城市记入当前用户信息
	 */
	public void refreshAddress(LatLng latLng) {
		// A null position does nothing.
		if (latLng == null) {
			return;
		}
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Only the reverse result is used. The address goes to main_dang_qian_wei_zhi, and
				// the city goes to CurrentUserInfo only when address detail is present.
				if (result == null || result.getAddress() == null) {
					return;
				}
				((TextView) mActivity.findViewById(R.id.main_dang_qian_wei_zhi))
						.setText(result.getAddress());
				if (result.getAddressDetail() != null) {
					CurrentUserInfo.getInstance().setCurrentCity(
							result.getAddressDetail().city);
				}
			}
		});
		// The call returns at once; the listener above receives the result later.
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}
}
