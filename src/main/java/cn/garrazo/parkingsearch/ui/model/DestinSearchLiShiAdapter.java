/*
 * A list adapter for destination search that shows parking names either as search history (flag 0)
 * or as recommended places (flag 1). Rows are inflated in createView with a ViewHolder stored in
 * the view tag, and filled in bindView. In recommended mode, each bind looks the park id up in
 * ParkingDatabase to draw a filled or empty heart. Tapping the heart saves or removes the
 * favourite and shows a toast. Tapping the name starts navigation through SharMethod.chooseGetway.
 * In history mode, only the name is set.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.utils.SharMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目的地搜索时“历史搜索和推荐地点”adapter
 * 
 */

public class DestinSearchLiShiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;// 默认布局
	private List<Parking> list;
	int flag = 0;// 0.表示是"历史搜索" 1.是表示推荐地点
	private ParkingDatabase database;
	Map<Integer, CheckBox> checkBoxs = new HashMap<Integer, CheckBox>();// 显示位置和checkBox的映射
	Map<Integer, Boolean> checkeds = new HashMap<Integer, Boolean>();

	public DestinSearchLiShiAdapter(Context context, List<Parking> list,
			int flag) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.flag = flag;
		database = new ParkingDatabase(context);
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Parking getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If the item is null, the given convertView is returned without binding.
		final Parking parking = getItem(position);
		if (parking != null) {
			if (convertView == null) {
				convertView = createView(parent);
			}
			bindView(position, convertView, parking);
		}
		return convertView;
	}

	/**
	 * Inflates with parent for layout params but does not attach. bindView relies on the
	 * ViewHolder tag set here, so it only accepts views built by this method.
	 */
	public View createView(ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View view = layoutInflater.inflate(R.layout.dest_search_li_shi_item,
				parent, false);
		viewHolder.txtView = (TextView) view
				.findViewById(R.id.destSearchLiShiItem_parkName);
		viewHolder.imgView = (ImageView) view
				.findViewById(R.id.destSearchLiShiItem_img);
		viewHolder.lay = (LinearLayout) view
				.findViewById(R.id.destSearchLiShiItem_img_lay);
		view.setTag(viewHolder);
		return view;
	}

	public void bindView(int position, View view, final Parking parking) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.txtView.setText(parking.getName());

		/*__________如果是推荐，则显示红心收藏start________________*/
		if (flag == 1) {

			// The favourite state is read from the database on every bind, so the heart always
			// matches the stored collection and not a cached flag.
			Parking dataParking = database.queryCollectionByPid(parking
					.getParkId());
			if (dataParking != null) {
				holder.imgView.setBackgroundResource(R.drawable.btn_favorate_checked);
			} else {
				holder.imgView.setBackgroundResource(R.drawable.btn_favorate_unchecked);
			}
			holder.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
//					点击收藏
					Parking dataParking = database.queryCollectionByPid(parking
							.getParkId());
					String resultTxt = "";
					if (dataParking == null) {// 收藏
						// This changes the Parking object held in the adapter's list: its id
						// becomes null before it is saved.
						parking.setId(null);// 清空id
						boolean saved = database.saveCollection(parking);
						if (saved) {
							resultTxt = "收藏成功";
							holder.imgView.setBackgroundResource(R.drawable.btn_favorate_checked);
						} else {
							resultTxt = "收藏失败";
						}

					} else {// 取消收藏
						// Removal is keyed by park id, the same key used by queryCollectionByPid.
						boolean removed = database.removeCollection(parking
								.getParkId());
						if (removed) {
							resultTxt = "删除成功";
							holder.imgView.setBackgroundResource(R.drawable.btn_favorate_unchecked);
						} else {
							resultTxt = "删除失败";
						}
					}
					// A toast is shown for every outcome, but the heart icon only changes when the
					// save or remove succeeded.
					Toast.makeText(context, resultTxt, Toast.LENGTH_SHORT)
							.show();
				}
			});
			holder.txtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharMethod.chooseGetway(context, parking.getParkId(), parking.getLat(), parking.getLon(),parking.getName());
				}
			});
		}
		/*__________如果是推荐，则显示红心收藏end________________*/
	}

	/*__________ViewHolder对象________________*/
	class ViewHolder {
		TextView txtView;
		ImageView imgView;
		LinearLayout lay;
	}
}
