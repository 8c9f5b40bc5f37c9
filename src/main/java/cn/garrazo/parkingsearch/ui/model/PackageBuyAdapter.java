/*
 * Lists parks for package purchase. Each row shows a name and a link that opens
 * ParkingDetailActivity with the park's parkId as the "pid" extra.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;

import java.util.List;

/**
 * 套餐购买：每行一个停车场，"更多信息"打开停车场详情（其中可购买套餐）
 */
public class PackageBuyAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Parking> list;
	private Context context;

	public PackageBuyAdapter(Context context, List<Parking> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Parking getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused, so the name and the listener are set again on every call.
			convertView = layoutInflater.inflate(R.layout.item_buy_park_package, null);
		}

		final Parking park = list.get(position);

		TextView parkNameTxt = (TextView) convertView
				.findViewById(R.id.itemBuyParkPackage_parkName_txt);
		parkNameTxt.setText(park.getName());

		// The listener is replaced on each bind and captures this position's park, so a reused row
		// opens the park it now shows, not the one it showed before.
		convertView.findViewById(R.id.itemBuyParkPackage_moreInfo_txt)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String pid = park.getParkId();
						// An empty or null parkId shows a toast instead of opening the page.
						if (!TextUtils.isEmpty(pid)) {
							Intent intent = new Intent();
							intent.setClass(context, ParkingDetailActivity.class);
							intent.putExtra("pid", pid);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "获取不到车场信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		return convertView;
	}
}
