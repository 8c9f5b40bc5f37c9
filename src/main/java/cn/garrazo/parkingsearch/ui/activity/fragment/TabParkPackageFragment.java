/*
 * A two-tab header fragment with one tab to buy a parking package and one for packages already
 * bought. The host activity must implement OnTabSelectedListener, because onAttach casts it to
 * that type. Each tab click reports index 1 or 2 to the host and then restyles both tabs. No tab
 * is styled until the first click, since tabsChanged is only called from onClick.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;

/**
 * 服务包选择，购买 已购买
 */

public class TabParkPackageFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Receives 1 when the first tab (buy) is tapped and 2 when the second tab (already bought) is
	 * tapped.
	 */
	public interface OnTabSelectedListener {
		public void onTabSelected(int index);

	}

	private OnTabSelectedListener mOnTabSelectedListener = null;
	private TextView mTab1 = null, mTab2 = null;
	private ImageView mStatusTab1 = null, mStatusTab2 = null;

	@Override
	public void onAttach(Activity act) {
		// The cast throws ClassCastException if the host activity does not implement
		// OnTabSelectedListener, so attaching fails early.
		mOnTabSelectedListener = (OnTabSelectedListener) act;
		if (null == mOnTabSelectedListener) {
			throw new RuntimeException("OnTabSelectedListener Is Null!");
		}
		super.onAttach(act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_park_package,
				container, false);
		mTab1 = (TextView) view.findViewById(R.id.action_buy_park_package);
		mTab2 = (TextView) view.findViewById(R.id.action_haveBuy_park_package);
		mStatusTab1 = (ImageView) view
				.findViewById(R.id.status_index_tab1_buyParkPackage);
		mStatusTab2 = (ImageView) view
				.findViewById(R.id.status_index_tab2_haveBuyParkPackage);
		// Both click handlers are set here, so onClick and tabsChanged only run after onCreateView
		// has filled the view fields.
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_buy_park_package:
			// The host is told first, then the views are restyled. The same order is used for the
			// second tab.
			mOnTabSelectedListener.onTabSelected(1);
			tabsChanged(1);
			break;
		case R.id.action_haveBuy_park_package:
			mOnTabSelectedListener.onTabSelected(2);
			tabsChanged(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Only index 1 or 2 does anything. The chosen tab shows its indicator and turns orange, and the
	 * other is hidden and set to tan_kuang_title. Any other index leaves the views unchanged.
	 */
	private void tabsChanged(int index) {
		int status1 = View.INVISIBLE;
		int status2 = View.INVISIBLE;
		int color1 = R.color.tan_kuang_title;
		int color2 = R.color.tan_kuang_title;
		if (index == 1) {
			status1 = View.VISIBLE;
		}

		if (index == 2) {
			status2 = View.VISIBLE;
		}

		if (index == 1) {
			color1 = R.color.orange;
		}

		if (index == 2) {
			color2 = R.color.orange;
		}
		switch (index) {
		case 1:
			mStatusTab1.setVisibility(status1);
			mStatusTab2.setVisibility(status2);
			// getResources needs the fragment to be attached. That holds here because clicks only
			// come from this fragment's own views.
			mTab1.setTextColor(getResources().getColor(color1));
			mTab2.setTextColor(getResources().getColor(color2));
			break;
		case 2:
			mStatusTab1.setVisibility(status1);
			mStatusTab2.setVisibility(status2);
			mTab1.setTextColor(getResources().getColor(color1));
			mTab2.setTextColor(getResources().getColor(color2));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
