/*
 * Static helpers shared by screens: great-circle distance between map points and its short text,
 * forgiving string-to-double parsing, saving a lot to history before opening the entrance chooser,
 * starting navigation from the current position, and rendering a marker layout into a bitmap. The
 * distance text is built on the metre value, and navigation reads the engine flag and current
 * position from the shared CurrentUserInfo singleton.
 */
package cn.garrazo.parkingsearch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.api.bean.ParkingGetway;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ChooseGetwayActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BaiduNaviManager;

import java.util.Locale;

/**
 * 共用方法：距离、导航、地图图标
 */
public class SharMethod {

	/**
	 * Mean Earth radius used by the haversine formula below.
	 */
	private static final double EARTH_RADIUS = 6371000; // 米

	/**
	 * 两点间距离（米）
	 */
	public static double getDistanceDouble(LatLng start, LatLng end) {
		// A missing point gives 0, which getDistance shows as "0m".
		if (start == null || end == null) {
			return 0;
		}
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(end.longitude - start.longitude);
		// Haversine: a is the squared half-chord and 2·R·atan2(√a, √(1−a)) the arc length; two
		// points 0.01° of latitude apart give about 1112 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * 两点间距离文字，如 "350m"、"1.2km"
	 */
	public static String getDistance(LatLng start, LatLng end) {
		double distance = getDistanceDouble(start, end);
		// The test is on the unrounded value: 349.6 gives "350m" and 999.6 gives "1000m", while
		// 1234 gives "1.2km"; Locale.US keeps the decimal mark a dot.
		if (distance < 1000) {
			return Math.round(distance) + "m";
		}
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}

	/**
	 * 字符串转double，空或格式不对时为0
	 */
	public static double getDoubleByString(String str) {
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			// Whitespace is trimmed first; any unparseable text yields 0, so bad input and a real
			// 0 look the same.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 记入历史，再打开选择入口页面
	 */
	public static void chooseGetway(Context context, String parkId,
			String lat, String lon, String name) {
		Parking parking = new Parking();
		parking.setParkId(parkId);
		parking.setName(name);
		parking.setLat(lat);
		parking.setLon(lon);
		// The history row is written before the chooser starts, and the same four strings go on as
		// extras.
		new ParkingDatabase(context).saveHistory(parking);

		Intent intent = new Intent(context, ChooseGetwayActivity.class);
		intent.putExtra("parkId", parkId);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * 从当前位置导航到指定点
	 */
	public static void daoHang(Activity activity, boolean gps, double lat,
			double lon, String name) {
		// Navigation needs both an initialised engine and a known position; otherwise a toast
		// names which is missing.
		if (CurrentUserInfo.getInstance().getIsEngineInitSuccess()) {
			LatLng start = CurrentUserInfo.getInstance().getCurrentPosition();
			if (start == null) {
				Toast.makeText(activity, "定位未成功", Toast.LENGTH_SHORT).show();
				return;
			}
			BaiduNaviManager.getInstance().launchNavigator(activity,
					start.latitude, start.longitude, "我的位置", lat, lon, name);
		} else {
			Toast.makeText(activity, "导航引擎未初始化", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 地图标记图标：停车场显示价格和电子付款标记，入口显示入口名称
	 */
	public static Bitmap getMapIconBitmap(Context context, Parking parking,
			boolean isGetway, ParkingGetway getway) {
		View view = LayoutInflater.from(context).inflate(R.layout.map_icon,
				null);
		TextView priceTxt = (TextView) view.findViewById(R.id.mapIcon_price);
		View unitsView = view.findViewById(R.id.mapIcon_priceUnits);
		View dzfkView = view.findViewById(R.id.mapIcon_dzfk);
		// For an entrance only getway is read and must be non-null; parking may then be null.
		if (isGetway) {
			priceTxt.setText(getway.getName());
			unitsView.setVisibility(View.GONE);
			dzfkView.setVisibility(View.GONE);
		} else {
			String price = parking.getIconprice();
			// A missing price, including the literal text "null", shows "--" without the unit.
			if (TextUtils.isEmpty(price) || price.equals("null")) {
				priceTxt.setText("--");
				unitsView.setVisibility(View.GONE);
			} else {
				priceTxt.setText(price);
				unitsView.setVisibility(View.VISIBLE);
			}
			// WhetherOnline 为 "1" 时支持电子付款
			dzfkView.setVisibility("1".equals(parking.getWhetherOnline()) ? View.VISIBLE
					: View.GONE);
		}

		// The view has no parent, so it is measured to its natural size, laid out at that size and
		// drawn onto a matching bitmap; a zero size returns null instead.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
