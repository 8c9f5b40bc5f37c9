/*
 * Renders a list of Parking records as rows showing the name, an hourly price line and a distance
 * line, then wires three click targets on every row. The distance runs from the park's lat/lon to
 * the current search position when CurrentUserInfo holds one, and otherwise to the current
 * position. Tapping a row's navigation view hands the park to SharMethod.chooseGetway. Tapping its
 * info area opens ParkingDetailActivity with the park id under "pid". The star toggles the park in
 * the collection kept by ParkingDatabase, which is queried both when a row is bound and when the
 * star is clicked.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.utils.SharMethod;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class ParkListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Parking> list;
	private Context context;
	/**
	 * Created once per adapter and shared by every row's bind step and star click listener.
	 */
	private ParkingDatabase database;

	public ParkListAdapter(Context context, List<Parking> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		database = new ParkingDatabase(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not reached for it.
		return list != null ? list.size() : 0;
	}

	@Override
	public Parking getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A recycled row is reused as is: text, star background and all three listeners are
			// reset below on every bind, so no state from its previous park survives.
			convertView = layoutInflater.inflate(R.layout.park_list_item, null);
		}

		// Declared final so each anonymous listener below captures this row's park, not whatever
		// the recycled view showed before.
		final Parking park = list.get(position);

		TextView parkNameTxt = (TextView) convertView
				.findViewById(R.id.park_list_item_parkName);
		TextView piceTxt = (TextView) convertView
				.findViewById(R.id.park_list_item_pice);
		TextView juLiTxt = (TextView) convertView
				.findViewById(R.id.park_list_item_juLi);

		String priceTxt = null;
		String juLi = null;

		parkNameTxt.setText(list.get(position).getName());
		priceTxt = park.getIconprice();
		// An empty price or the literal text "null" is treated as missing. For example, "5"
		// becomes the price-per-hour label, while null or "null" shows the no-price message.
		if (!TextUtils.isEmpty(priceTxt) && !priceTxt.equals("null")) {
			priceTxt = "价钱: " + priceTxt + "/小时";
		} else {
			priceTxt = "暂无价格信息";
		}
		piceTxt.setText(priceTxt);
		piceTxt.setTextColor(context.getResources().getColor(R.color.gray));
		/* 距离计算 */
		if (null != CurrentUserInfo.getInstance().getCurrentSearchPosition()) {
			// The park's lat and lon arrive as strings and are converted with
			// SharMethod.getDoubleByString before SharMethod.getDistance formats the distance.
			juLi = "距离目标位置: "
					+ SharMethod.getDistance(CurrentUserInfo.getInstance()
							.getCurrentSearchPosition(),
							new LatLng(SharMethod.getDoubleByString(park
									.getLat()), SharMethod
									.getDoubleByString(park.getLon())));

		} else {
			juLi = "距离当前位置: "
					+ SharMethod.getDistance(CurrentUserInfo.getInstance()
							.getCurrentPosition(), new LatLng(SharMethod
							.getDoubleByString(park.getLat()), SharMethod
							.getDoubleByString(park.getLon())));

		}
		juLiTxt.setText(juLi);
		convertView.findViewById(R.id.park_list_item_quZheLi)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 导航
						SharMethod.chooseGetway(context, park.getParkId(),
								park.getLat(), park.getLon(), park.getName());
					}
				});

		convertView.findViewById(R.id.parkListItem_moreParkingInfo_frameLay)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String pid = park.getParkId();
						// With no park id the detail screen cannot be loaded, so a toast is shown
						// instead of starting the activity.
						if (!TextUtils.isEmpty(pid)) {
							Intent intent = new Intent();
							intent.setClass(context,
									ParkingDetailActivity.class);
							intent.putExtra("pid", pid);
							context.startActivity(intent);

						} else {
							Toast.makeText(context, "获取不到车场信息",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		final ImageView collectionStartImg = (ImageView) convertView
				.findViewById(R.id.parkListItem_collectionStart_img);
		// The star's initial look comes from whether a collection entry with this park id exists:
		// star2 means collected, star1 means not.
		Parking dbPark = database
				.queryCollectionByPid(park.getParkId());
		if (null != dbPark) {
			collectionStartImg
					.setBackgroundResource(R.drawable.collection_star2);
		} else {
			collectionStartImg
					.setBackgroundResource(R.drawable.collection_star1);
		}
		collectionStartImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Queried again at click time rather than reusing the bind-time result, so the
				// toggle acts on what is stored now, even if it changed since the row was drawn.
				Parking dbPark1 = database
						.queryCollectionByPid(park.getParkId());
				String resultTxt = null;
				if (null == dbPark1) {// 添加收藏
					// Sets the id on the list's own Parking object to null before saveCollection,
					// which changes the item held in the adapter's list.
					park.setId(null);
					if (database.saveCollection(park)) {
						resultTxt = "收藏成功";
						collectionStartImg
								.setBackgroundResource(R.drawable.collection_star2);
					} else {
						resultTxt = "收藏失败";
					}
				} else {// 删除收藏
					if (database.removeCollection(park.getParkId())) {
						resultTxt = "删除成功";
						collectionStartImg
								.setBackgroundResource(R.drawable.collection_star1);
					} else {
						resultTxt = "删除失败";
					}
				}
				// Exactly one toast reports the outcome of either branch. The star background
				// changes only on success.
				Toast.makeText(context, resultTxt, Toast.LENGTH_SHORT).show();

			}
		});

		return convertView;
	}
}
