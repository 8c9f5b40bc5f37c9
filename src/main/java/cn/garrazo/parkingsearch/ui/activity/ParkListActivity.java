/*
 * Shows parking lots near the user's position in a list, filtered by five toggles, and reloads it
 * on pull-down, on each filter change and after a new destination is picked. Every reload goes
 * through SearchNearBy, which stores a fresh random token in randomNum and passes it to ParkData
 * together with handler. handler accepts a reply only if its arg1 equals the latest token, so a
 * slower answer to an older request cannot overwrite a newer one. The shared shaiXuanMap holds the
 * filter flags that each search sends along. On close, the search position read at start is
 * written back if the destination was changed here.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.ui.model.ParkListAdapter;
import cn.garrazo.parkingsearch.ui.view.LoadingView;
import cn.garrazo.parkingsearch.utils.PullToRefreshView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ParkListActivity extends Activity {
	private ListView mLv;
	ImageButton shaiXuanBtnImg;
	LoadingView mLoadingView = null;
	LatLng ptCenterSearchFirst = null;
	PullToRefreshView mPullToRefreshView;
	List<Parking> parks;
	ParkListAdapter adapter;
	ParkData parkData;
	/**
	 * Filter flags keyed by fixed string names. All five keys are inserted in initView, so the
	 * Boolean unboxing in the click handler always finds a value.
	 */
	Map<String, Boolean> shaiXuanMap;
	/**
	 * Set when a destination result arrives. It tells onDestroy to put back ptCenterSearchFirst.
	 */
	boolean destinationChanged = false;
	/**
	 * Token of the most recent search, compared with msg.arg1 in handler.
	 */
	int randomNum = 0;
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Drops replies without a token (arg1 0) and replies to any search other than the
			// latest. The spinner and loading view are left for the matching reply to close.
			if (msg.arg1 == 0 || msg.arg1 != randomNum) {
				return;
			}
			// For any accepted reply, whatever its what code, this stops the filter-button spin,
			// closes the loading dialog and collapses the pull-to-refresh header.
			shaiXuanBtnImg.clearAnimation();
			if (mLoadingView != null && mLoadingView.isShowing()) {
				mLoadingView.dismiss();
			}
			mPullToRefreshView.onHeaderRefreshComplete();
			// Only what 0 carries a result list in obj. It replaces parks and gets a newly built
			// adapter rather than an update to the old one. An empty list clears the view and
			// shows a toast.
			if (msg.what == 0) {
				parks = (List<Parking>) msg.obj;
				adapter = new ParkListAdapter(ParkListActivity.this, parks);
				mLv.setAdapter(adapter);
				if (parks.size() == 0) {
					Toast.makeText(ParkListActivity.this, "没有找到停车场",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_list);
		// Shown before the first search and dismissed by handler when the matching reply arrives.
		mLoadingView = new LoadingView(this);
		if (mLoadingView != null && !mLoadingView.isShowing()) {
			mLoadingView.show();
		}
		// mLv and parkData must exist before initView sets the adapter and SearchNearBy starts the
		// request.
		mLv = (ListView) findViewById(R.id.park_list_lv);
		parkData = new ParkData();
		initView();
		SearchNearBy();
	}

	private void initView() {
		// Read before any search so that onDestroy can put it back if a destination is picked on
		// this screen.
		ptCenterSearchFirst = CurrentUserInfo.getInstance()
				.getCurrentSearchPosition();
		// Every flag starts off, so the first search runs with no filter selected.
		shaiXuanMap = new HashMap<String, Boolean>();
		shaiXuanMap.put("dian_zi_fu_kuan", false);
		shaiXuanMap.put("ju_li_zui_jin", false);
		shaiXuanMap.put("jia_ge_zui_di", false);
		shaiXuanMap.put("chong_dian_zhuang", false);
		shaiXuanMap.put("che_wei_chong_yu", false);
		// An empty adapter gives the list something to show until the first reply replaces it.
		parks = new ArrayList<Parking>();
		adapter = new ParkListAdapter(this, parks);
		mLv.setAdapter(adapter);
		shaiXuanBtnImg = (ImageButton) findViewById(R.id.park_list_shai_xuan_imgbtn);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshable_view);
		// Pulling the header down repeats the search, and handler completes the header refresh
		// when the reply comes.
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						SearchNearBy();
					}
				});
		findViewById(R.id.park_list_shai_xuan_imgbtn).setOnClickListener(
				clickListener);
		findViewById(R.id.park_list_di_tu_imgbtn).setOnClickListener(
				clickListener);
		findViewById(R.id.park_list_btn_destination).setOnClickListener(
				clickListener);
		((LinearLayout) findViewById(R.id.park_list_shai_xuan_dzfk_lay))
				.setOnClickListener(click);
		((LinearLayout) findViewById(R.id.park_list_shai_xuan_jlzj_lay))
				.setOnClickListener(click);
		((LinearLayout) findViewById(R.id.park_list_shai_xuan_jgzd_lay))
				.setOnClickListener(click);
		((LinearLayout) findViewById(R.id.park_list_shai_xuan_cdz_lay))
				.setOnClickListener(click);
		((LinearLayout) findViewById(R.id.park_list_shai_xuan_cwcy_lay))
				.setOnClickListener(click);
		if (shaiXuanMap.get("dian_zi_fu_kuan")) {
			((ImageView) findViewById(R.id.park_list_shai_xuan_dzfk_img))
					.setImageResource(R.drawable.shai_xuan_dzfk2);
		}
		if (shaiXuanMap.get("ju_li_zui_jin")) {
			((ImageView) findViewById(R.id.park_list_shai_xuan_jlzj_img))
					.setImageResource(R.drawable.shai_xuan_jlzj2);
		}
		if (shaiXuanMap.get("jia_ge_zui_di")) {
			((ImageView) findViewById(R.id.park_list_shai_xuan_jgzd_img))
					.setImageResource(R.drawable.shai_xuan_jgzd2);
		}
		if (shaiXuanMap.get("chong_dian_zhuang")) {
			((ImageView) findViewById(R.id.park_list_shai_xuan_cdz_img))
					.setImageResource(R.drawable.shai_xuan_cdz2);
		}
		if (shaiXuanMap.get("che_wei_chong_yu")) {
			((ImageView) findViewById(R.id.park_list_shai_xuan_cwcy_img))
					.setImageResource(R.drawable.shai_xuan_cwcy2);
		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean checked;
			ImageView img = null;
			// Only applied when a case below matched and overwrote it, since img stays null
			// otherwise.
			int imgres = R.drawable.shai_xuan_jlzj1;
			switch (v.getId()) {
			case R.id.park_list_shai_xuan_dzfk_lay:
				// Each case flips one flag, for example false becomes true. It then shows the 2
				// icon and black text for on, or the 1 icon and gray text for off.
				checked = shaiXuanMap.get("dian_zi_fu_kuan") ? false : true;
				shaiXuanMap.put("dian_zi_fu_kuan", checked);
				img = (ImageView) findViewById(R.id.park_list_shai_xuan_dzfk_img);
				imgres = checked ? R.drawable.shai_xuan_dzfk2
						: R.drawable.shai_xuan_dzfk1;
				((TextView) findViewById(R.id.park_list_shai_xuan_dzfk_txt))
						.setTextColor(checked ? Color.BLACK : Color.GRAY);
				break;
			case R.id.park_list_shai_xuan_jgzd_lay:
				checked = shaiXuanMap.get("jia_ge_zui_di") ? false : true;
				shaiXuanMap.put("jia_ge_zui_di", checked);
				img = (ImageView) findViewById(R.id.park_list_shai_xuan_jgzd_img);
				imgres = checked ? R.drawable.shai_xuan_jgzd2
						: R.drawable.shai_xuan_jgzd1;
				((TextView) findViewById(R.id.park_list_shai_xuan_jgzd_txt))
						.setTextColor(checked ? Color.BLACK : Color.GRAY);
				break;
			case R.id.park_list_shai_xuan_jlzj_lay:
				checked = shaiXuanMap.get("ju_li_zui_jin") ? false : true;
				shaiXuanMap.put("ju_li_zui_jin", checked);
				img = (ImageView) findViewById(R.id.park_list_shai_xuan_jlzj_img);
				imgres = checked ? R.drawable.shai_xuan_jlzj2
						: R.drawable.shai_xuan_jlzj1;
				((TextView) findViewById(R.id.park_list_shai_xuan_jlzj_txt))
						.setTextColor(checked ? Color.BLACK : Color.GRAY);
				break;
			case R.id.park_list_shai_xuan_cwcy_lay:
				checked = shaiXuanMap.get("che_wei_chong_yu") ? false : true;
				shaiXuanMap.put("che_wei_chong_yu", checked);
				img = (ImageView) findViewById(R.id.park_list_shai_xuan_cwcy_img);
				imgres = checked ? R.drawable.shai_xuan_cwcy2
						: R.drawable.shai_xuan_cwcy1;
				((TextView) findViewById(R.id.park_list_shai_xuan_cwcy_txt))
						.setTextColor(checked ? Color.BLACK : Color.GRAY);
				break;
			case R.id.park_list_shai_xuan_cdz_lay:
				checked = shaiXuanMap.get("chong_dian_zhuang") ? false : true;
				shaiXuanMap.put("chong_dian_zhuang", checked);
				img = (ImageView) findViewById(R.id.park_list_shai_xuan_cdz_img);
				imgres = checked ? R.drawable.shai_xuan_cdz2
						: R.drawable.shai_xuan_cdz1;
				((TextView) findViewById(R.id.park_list_shai_xuan_cdz_txt))
						.setTextColor(checked ? Color.BLACK : Color.GRAY);
				break;
			}
			if (img != null) {
				img.setImageResource(imgres);
			}
			// Any click here re-runs the search with the updated flags and spins the filter button
			// at constant speed. The spin stops in handler when the matching reply arrives.
			SearchNearBy();
			Animation operatingAnim = AnimationUtils.loadAnimation(
					ParkListActivity.this, R.anim.xuan_zhuan);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			shaiXuanBtnImg.startAnimation(operatingAnim);
		}
	};

	private void SearchNearBy() {
		// Centre and radius are read from CurrentUserInfo at call time, so a destination chosen in
		// DestinationActivity is used by the next search.
		LatLng ptCenter = CurrentUserInfo.getInstance().getPosition();
		int radius = CurrentUserInfo.getInstance().getRadius();
		// A new token on every call makes all earlier pending searches stale for handler.
		randomNum = (new Random()).nextInt() + 1;
		parkData.Nearby(this, handler, ptCenter, radius, 0, true,
				shaiXuanMap, randomNum);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.park_list_di_tu_imgbtn:
				// The map button closes this list and returns to the previous screen.
				finish();
				break;
			case R.id.park_list_btn_destination:
				// 转到目的地选择界面
				Intent intent_destination = new Intent(ParkListActivity.this,
						DestinationActivity.class);
				// Request code 100 is checked in onActivityResult together with result code 101.
				startActivityForResult(intent_destination, 100);
				break;
			case R.id.park_list_shai_xuan_imgbtn:
				LinearLayout linLay = (LinearLayout) findViewById(R.id.park_list_shai_xuan_content);
				// Toggles the filter panel and swaps the button background to match its
				// visibility.
				if (linLay.getVisibility() == View.GONE) {
					linLay.setVisibility(View.VISIBLE);
					shaiXuanBtnImg
							.setBackgroundResource(R.drawable.lie_biao_shai_xuan_checked);
				} else {
					linLay.setVisibility(View.GONE);
					shaiXuanBtnImg
							.setBackgroundResource(R.drawable.lie_biao_shai_xuan_unchecked);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code leaves the list unchanged.
		if (requestCode == 100 && resultCode == 101) {
			// 重新搜索停车场
			if (mLoadingView != null && !mLoadingView.isShowing()) {
				mLoadingView.show();
			}
			((TextView) findViewById(R.id.park_list_btn_destination_txt))
					.setText(CurrentUserInfo.getInstance().getDestinationTxt());
			// Marks that onDestroy must restore the search position saved in initView.
			destinationChanged = true;
			SearchNearBy();
		}
	}

	@Override
	protected void onDestroy() {
		// Writes back the position read in initView, but only if a destination result arrived
		// here.
		if (destinationChanged) {
			CurrentUserInfo.getInstance().setCurrentSearchPosition(
					ptCenterSearchFirst);
		}
		// Closes the dialog if a search is still pending, so it is not left showing over a
		// finished activity.
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
		super.onDestroy();
	}
}
