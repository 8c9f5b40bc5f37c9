/*
 * A list adapter backed directly by ParkingDatabase with no list in memory: every call to getCount
 * or getItem queries the category 2 entries again. Rows are built in createView and refreshed in
 * bindView. Each row shows the nickname (or the name), a favourite button whose icon shows whether
 * the park id is in the collection, and buttons to open ParkingDetailActivity or start navigation.
 * All three buttons share one listener that reads the row's Parking from the clicked view's tag.
 * Subclasses change the category by overriding getCount, getItem and createView.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.activity.ParkingDetailActivity;
import cn.garrazo.parkingsearch.utils.SharMethod;

public class HistoryAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Protected so subclasses such as FavorateAdapter can run their own count and position
	 * queries.
	 */
	protected ParkingDatabase mParkingDatabase = null;

	public HistoryAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mParkingDatabase = App.get().getDatabaseManager()
				.getParkingDatabase();
	}

	@Override
	public int getCount() {
		return mParkingDatabase.queryCount(2);
	}

	@Override
	public Parking getItem(int position) {
		return mParkingDatabase.queryByPosition(position, 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Parking parking = getItem(position);
		// If the database returns no Parking at this position, the given convertView is returned
		// unbound.
		if (parking != null) {
			if (convertView == null) {
				convertView = createView(parent, parking);
			}
			bindView(position, convertView, parking);
		}
		return convertView;
	}

	public View createView(ViewGroup parent, Parking parking) {
		ViewHolder viewHolder = new ViewHolder();
		View view = mLayoutInflater.inflate(R.layout.item_expandable_list,
				parent, false);
		// 背景
		viewHolder.backgrounView = (LinearLayout) view
				.findViewById(R.id.background_item_expandable_list);
		// 展开的view
		viewHolder.expandLayout = (LinearLayout) view
				.findViewById(R.id.expand_view_favorate);
		// 父 view
		viewHolder.txtView = (EditText) view.findViewById(R.id.item_txt_top);
		viewHolder.flag = (ImageView) view.findViewById(R.id.expand_flag);
		viewHolder.favorate = (ImageButton) view
				.findViewById(R.id.action_favorate);

		// 展开view上的按钮
		viewHolder.btnLeft = (TextView) view
				.findViewById(R.id.look_package_pparking);
		viewHolder.btnRight = (TextView) view.findViewById(R.id.go_here_pparking);
		view.setTag(viewHolder);
		// The expand layout's tag holds the background view of the same row.
		viewHolder.expandLayout.setTag(viewHolder.backgrounView);
		// These tags point at the Parking the row was created for. bindView replaces them on every
		// bind, because the shared listener reads them.
		viewHolder.btnRight.setTag(parking);
		viewHolder.btnLeft.setTag(parking);
		viewHolder.favorate.setTag(parking);
		viewHolder.btnLeft.setOnClickListener(onClickListener);
		viewHolder.btnRight.setOnClickListener(onClickListener);
		viewHolder.favorate.setOnClickListener(onClickListener);
		return view;
	}

	public void bindView(int position, View view, Parking parking) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String text = parking.getNickName();
		String pid = parking.getParkId();
		if (TextUtils.isEmpty(text)) {
			text = parking.getName();
		}

		holder.txtView.setText(text);
		// 复用的view需要更新按钮对应的车场
		holder.btnRight.setTag(parking);
		holder.btnLeft.setTag(parking);
		holder.favorate.setTag(parking);

		// The icon starts as unchecked on every bind, so a recycled row never keeps the previous
		// item's state.
		int favorateResId = R.drawable.btn_favorate_unchecked;
		Parking favorateParking = mParkingDatabase.queryCollectionByPid(pid);
		if (favorateParking != null) {
			favorateResId = R.drawable.btn_favorate_checked;
		}
		holder.favorate.setImageResource(favorateResId);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Parking parking = (Parking) view.getTag();
			switch (view.getId()) {
			case R.id.action_favorate:
				// The collection is queried at tap time, so the toggle acts on the current stored
				// state and not on the state when the row was bound.
				String pid = parking.getParkId();
				Parking favorateParking = mParkingDatabase
						.queryCollectionByPid(pid);
				checkedChange(parking, favorateParking);
				break;

			case R.id.look_package_pparking:// 左边按钮 查看服务包
				look(parking);
				break;

			case R.id.go_here_pparking:// 右边按钮 打车去
				go(parking);
				break;
			}
		}
	};

	/**
	 * A null favorateParking means the park is not yet collected, so it is saved. Otherwise it is
	 * removed. resId is replaced in every branch, so the toast reports the real outcome.
	 * notifyDataSetChanged rebinds the rows, and bindView then redraws the icon from the database.
	 */
	public void checkedChange(Parking parking, Parking favorateParking) {
		int resId = R.string.history_favorate_success;
		if (favorateParking == null) {
			// This changes the Parking passed in: its id is nulled before it is saved.
			parking.setId(null);
			boolean result = mParkingDatabase.saveCollection(parking);
			if (result) {
				resId = R.string.favorate_success;
			} else {
				resId = R.string.favorate_failure;
			}
		} else {
			boolean result = mParkingDatabase.removeCollection(favorateParking.getParkId());
			if (result) {
				resId = R.string.history_favorate_success;
			} else {
				resId = R.string.history_favorate_failure;
			}
		}
		String tips = mContext.getString(resId);
		Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
		notifyDataSetChanged();
	}

	private void look(Parking parking) {
		// If the Parking is null or its park id is empty, a toast is shown and no activity is
		// started.
		String pid = parking == null ? null : parking.getParkId();
		if (!TextUtils.isEmpty(pid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, ParkingDetailActivity.class);
			// ParkingDetailActivity receives the park id under the extra key "pid".
			intent.putExtra("pid", pid);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, "获取不到车场信息", Toast.LENGTH_SHORT).show();
		}
	}

	private void go(Parking parking) {
		SharMethod.chooseGetway(mContext, parking.getParkId(),
				parking.getLat(), parking.getLon(), parking.getName());
	}

	/**
	 * 历史 收藏 ViewHolder
	 * 
	 */
	class ViewHolder {
		LinearLayout backgrounView;// 背景view
		LinearLayout expandLayout;// 展开的view
		EditText txtView;// 名称
		ImageView flag;// 标示
		/* 展开view按钮 */
		TextView btnLeft;
		TextView btnRight;
		ImageButton favorate;// 是否收藏
	}
}
