/*
 * Lists bought packages, one per row. Each row shows the park name, the package with its price,
 * and the start and end times from ParkPackageInfo.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.ParkPackageInfo;

import java.util.List;

/**
 * 已购买的套餐：每行一个套餐
 */
public class PackageHaveBuyAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ParkPackageInfo> list;

	public PackageHaveBuyAdapter(Context context, List<ParkPackageInfo> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public ParkPackageInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are fully overwritten, since all four texts are set on every call.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_have_buy_park_package, null);
		}

		ParkPackageInfo info = list.get(position);

		((TextView) convertView.findViewById(R.id.itemHaveBuyParkPackage_parkName))
				.setText(info.getParkName());
		((TextView) convertView.findViewById(R.id.itemHaveBuyParkPackage_parkPackage))
				.setText(info.getPackageName() + "  " + info.getPrice() + "元");
		((TextView) convertView.findViewById(R.id.itemHaveBuyParkPackage_orderStartTime))
				.setText("开始时间: " + info.getOrderTime());
		((TextView) convertView.findViewById(R.id.itemHaveBuyParkPackage_orderEndTime))
				.setText("结束时间: " + info.getOrderEndTime());

		return convertView;
	}
}
