/*
 * Shows a parking lot on a Baidu map, loads its entrances and starts navigation to one of them.
 * onCreate centres the map on the lot from the intent's extras, marks it, and hands the handler to
 * ParkData for the entrances. Message 102 then adds one marker per entrance and picks the nearest.
 * Navigation to that entrance is scheduled on a Timer whose task posts 101 back to the handler,
 * while tapping an entrance marker cancels the schedule and navigates there at once. onDestroy
 * cancels the Timer and the loading view.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.ParkingGetway;
import cn.garrazo.parkingsearch.ui.view.LoadingView;
import cn.garrazo.parkingsearch.utils.SharMethod;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择入口页面
 */
public class ChooseGetwayActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker currentMarker;

	/**
	 * Built from the intent's lat, lon and name with distance 0; it supplies the lot name and is
	 * the navigation target when no entrance arrives.
	 */
	private ParkingGetway tempParkGetway;// 当前停车场相关信息

	LoadingView mLoadingView = null;

	/**
	 * Nearest entrance from the last list, navigated to when taskDaoHang fires.
	 */
	private ParkingGetway parkingGetwayDaoHang = null;// 需要导航的点
	private TimerTask taskDaoHang = null;
	private Timer timerDaoHang = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_getway);
		mLoadingView = new LoadingView(this);
		if (mLoadingView != null && !mLoadingView.isShowing()) {
			mLoadingView.show();
		}
		((TextView) findViewById(R.id.title_txt)).setText("选择入口");

		findViewById(R.id.title_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		Intent intent = getIntent();
		String strLat = intent.getStringExtra("lat");
		String strLon = intent.getStringExtra("lon");
		double lat = SharMethod.getDoubleByString(strLat);
		double lon = SharMethod.getDoubleByString(strLon);
		LatLng ptCenter = new LatLng(lat, lon);
		String parkId = intent.getStringExtra("parkId");
		String parkName = intent.getStringExtra("name");
		tempParkGetway = new ParkingGetway(parkName, String.valueOf(lat),
				String.valueOf(lon), 0);

		// 当前位置地图处理
		mMapView = (MapView) findViewById(R.id.test_mapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();

		// 将地图移到到当前经纬度
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ptCenter, 16);
		mBaiduMap.animateMapStatus(u);

		// 构建Marker图标
		BitmapDescriptor mIconMaker = BitmapDescriptorFactory
				.fromResource(R.drawable.tuo_zhuai_dian);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions overlayOptions = new MarkerOptions().position(ptCenter)
				.icon(mIconMaker).zIndex(15);
		// 在地图上添加Marker，并显示
		currentMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		initMarkerClickEvent();

		new ParkData().getParkGetway(handler, parkId, 0);
	}

	/**
	 * 点击入口标记时导航到该入口
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The lot's own marker carries no extra info, so it falls to the map's
						// default handling.
						if (marker == currentMarker) {
							return false;
						}

						// A tap cancels the pending automatic navigation, so it does not follow
						// the user's choice a few seconds later.
						if (timerDaoHang != null) {
							timerDaoHang.cancel();
							timerDaoHang = null;
						}
						if (taskDaoHang != null) {
							taskDaoHang.cancel();
							taskDaoHang = null;
						}

						ParkingGetway parkingGetway = (ParkingGetway) marker
								.getExtraInfo().get("parkingGetway");
						daoHang(parkingGetway);

						return true;
					}
				});

	}

	/**
	 * 导航
	 * 
	 * @param parkingGetway
	 *            需要导航的点
	 */
	private void daoHang(ParkingGetway parkingGetway) {
		// Latitude and longitude are kept as strings on ParkingGetway and parsed here.
		SharMethod.daoHang(this, true,
				Double.valueOf(parkingGetway.getLat()).doubleValue(),
				Double.valueOf(parkingGetway.getLon()).doubleValue(),
				parkingGetway.getName());

		findViewById(R.id.test_map_prompt).setVisibility(View.GONE);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 101 is posted by taskDaoHang from the Timer thread, so navigation itself runs on the
			// handler's thread.
			case 101:// 导航到选定的入口

				ParkingGetway parkingGetway = (ParkingGetway) msg.obj;
				daoHang(parkingGetway);

				break;
			case 102:
				// 102 carries the entrance list and is skipped once the activity is finishing.
				if (!isFinishing()) {
					List<ParkingGetway> parkingGetways = (List<ParkingGetway>) msg.obj;

					// Reset so each list picks its own nearest entrance.
					parkingGetwayDaoHang = null;
					if (parkingGetways.size() > 0) {
						for (ParkingGetway getway : parkingGetways) {
							Bitmap bitmap = SharMethod.getMapIconBitmap(
									ChooseGetwayActivity.this, null, true,
									getway);

							if (bitmap == null) {
								bitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.icon_red);
							}

							BitmapDescriptor mIconMaker = BitmapDescriptorFactory
									.fromBitmap(bitmap);
							LatLng latLng = new LatLng(Double
									.valueOf(getway.getLat()),
									Double.valueOf(getway.getLon()));
							OverlayOptions overlayOptions = new MarkerOptions()
									.position(latLng).icon(mIconMaker)
									.zIndex(5);

							Marker marker = (Marker) mBaiduMap
									.addOverlay(overlayOptions);
							// 把停车场名称放入入口对象中
							getway
									.setName(tempParkGetway.getName());
							// Each entrance, now carrying the lot name, is stored in its marker's
							// bundle for the click listener.
							Bundle bundle = new Bundle();
							bundle.putSerializable("parkingGetway",
									getway);
							marker.setExtraInfo(bundle);

							// A strict < keeps the first of equal distances: with 120, 80 and 200
							// the choice is 80.
							if (parkingGetwayDaoHang == null) {
								parkingGetwayDaoHang = getway;
							} else {
								if (getway.getDistance() < parkingGetwayDaoHang
										.getDistance()) {
									parkingGetwayDaoHang = getway;
								}
							}
						}
						findViewById(R.id.test_map_prompt).setVisibility(
								View.VISIBLE);
					}

					if (mLoadingView != null && mLoadingView.isShowing()) {
						mLoadingView.dismiss();
					}

					// Only one automatic navigation is kept pending.
					if (taskDaoHang != null) {
						taskDaoHang.cancel();
					}

					taskDaoHang = new TimerTask() {

						@Override
						public void run() {
							parkingGetwayDaoHang.setName(tempParkGetway
									.getName());
							Message message = handler
									.obtainMessage(
											101,
											parkingGetwayDaoHang);
							handler.sendMessage(message);
						}
					};

					// With an empty list the lot itself is the target, and the task runs at once
					// on this thread, posting 101 without waiting.
					if (parkingGetwayDaoHang == null) {
						parkingGetwayDaoHang = tempParkGetway;
						taskDaoHang.run();
					} else {
						if (timerDaoHang != null) {
							timerDaoHang.cancel();
						}
						timerDaoHang = new Timer();
						// With entrances, navigation to the nearest waits six seconds; a tap
						// within that time cancels it and navigates to the tapped entrance
						// instead.
						timerDaoHang.schedule(taskDaoHang, 6 * 1000);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here keeps the timer from posting 101 and navigating after the screen is
		// gone.
		if (timerDaoHang != null) {
			timerDaoHang.cancel();
			timerDaoHang = null;
		}

		if (taskDaoHang != null) {
			taskDaoHang.cancel();
			taskDaoHang = null;
		}

		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
	}
}
