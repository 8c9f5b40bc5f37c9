/*
 * A HistoryAdapter that reads category 1 entries from the database instead of category 2. It hides
 * the favourite button on every row it creates, and inherits binding and the other click handling.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.garrazo.parkingsearch.api.bean.Parking;

public class FavorateAdapter extends HistoryAdapter {
	public FavorateAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return mParkingDatabase.queryCount(1);
	}

	@Override
	public Parking getItem(int position) {
		return mParkingDatabase.queryByPosition(position, 1);
	}

	@Override
	public View createView(ViewGroup parent, Parking parking) {
		View view = super.createView(parent, parking);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.favorate.setVisibility(View.GONE);
		return view;
	}
}
