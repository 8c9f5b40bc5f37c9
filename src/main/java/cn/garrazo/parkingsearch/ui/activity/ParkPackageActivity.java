/*
 * Hosts two tabs for parking packages, one for buying and one for packages already bought. Tabs
 * are switched by detaching and attaching fragments cached by tab index. Selecting the bought tab
 * shows a loading dialog and asks ParkData for the purchases. handler then turns each package into
 * a page view, fills a ViewPager inside that fragment's view, and adds one indicator dot per page
 * plus a label with the plate number. MyListener keeps the dots and label in step with the visible
 * page, and MyAdapter serves the prebuilt page views.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.ParkData;
import cn.garrazo.parkingsearch.api.bean.ParkPackage;
import cn.garrazo.parkingsearch.ui.activity.fragment.PackageBuyFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.PackageHaveBuyFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.TabParkPackageFragment;
import cn.garrazo.parkingsearch.ui.model.ParkPackageHaveBuyViewCreate;
import cn.garrazo.parkingsearch.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ParkPackageActivity extends FragmentActivity implements
		View.OnClickListener, TabParkPackageFragment.OnTabSelectedListener {

	/**
	 * -1 matches no tab, so the first onTabSelected call always goes ahead and has nothing to
	 * detach.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Fragments by tab index, created on first selection and reused afterwards.
	 */
	private SparseArray<Fragment> mTabs = null;
	private LoadingView mLoadingView = null;
	/**
	 * One page view per purchased package, in the same order as names.
	 */
	private ArrayList<View> list;
	private List<ParkPackage> listParkPackage = null;
	private List<String> names;
	/**
	 * While the dots are built this is reused for each dot. After handler finishes it holds the
	 * plate-number label, which MyListener rewrites on each page change.
	 */
	private TextView textView;
	private TextView[] textViews;
	private ViewPager viewPager;
	/**
	 * Index of the page shown. It picks the selected dot and the label text.
	 */
	private int viewPagerIndex = 0;

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					// 已经购买的停车套餐
					Resources resources = getResources();
					float scale = resources.getDisplayMetrics().density;
					listParkPackage = (List<ParkPackage>) msg.obj;
					list = new ArrayList<View>();
					names = new ArrayList<String>();
					for (ParkPackage parkPackage : listParkPackage) {
						// 创建View
						list.add(new ParkPackageHaveBuyViewCreate(
								ParkPackageActivity.this)
								.getView(parkPackage.getParkPackageInfos()));
						names.add(parkPackage.getCarnum());
					}
					// 底部标记View设置
					textViews = new TextView[list.size()];
					// onTabSelected calls executePendingTransactions, so the bought-tab fragment's
					// view exists once its transaction has run.
					ViewGroup vg = (ViewGroup) mTabs.get(2).getView();
					ViewGroup group = (ViewGroup) vg
							.findViewById(R.id.viewGroup_fragmentHaveBuy);
					viewPager = (ViewPager) vg
							.findViewById(R.id.viewPager_packageList_fragmentHaveBuy);
					for (int i = 0; i < list.size(); i++) {
						textView = new TextView(ParkPackageActivity.this);
						// Sizes are dp times density. With density 2.0 each dot is 12x12 px and
						// the spacer after it is 20x12 px.
						textView.setLayoutParams(new ViewGroup.LayoutParams(
								(int) (6 * scale), (int) (6 * scale)));
						textViews[i] = textView;
						if (i == viewPagerIndex) {
							textViews[i].setBackgroundResource(R.drawable.package_have_buy_radio_sel);
						} else {
							textViews[i].setBackgroundResource(R.drawable.package_have_buy_radio);
						}
						group.addView(textViews[i]);
						View vi = new View(ParkPackageActivity.this);
						vi.setLayoutParams(new ViewGroup.LayoutParams(
								(int) (10 * scale), (int) (6 * scale)));
						group.addView(vi);
					}
					// 车牌号设置
					if (names.size() > 0) {
						// Assigned last so that textView ends up as the label MyListener updates.
						// It is skipped when there are no packages.
						textView = new TextView(ParkPackageActivity.this);
						textView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						textView.setPadding(0, (int) (8 * scale), 0, 0);
						textView.setGravity(Gravity.CENTER_HORIZONTAL);
						textView.setText(names.get(viewPagerIndex));
						textView.setTextSize(24f);
						textView.setTextColor(Color.BLACK);
						vg.addView(textView);
					}
					// 设置页卡滚动
					viewPager.setAdapter(new MyAdapter());
					viewPager.setOnPageChangeListener(new MyListener());
				} catch (Exception e) {

				}
				// Runs after the building step, whether or not that step threw.
				if (mLoadingView != null && mLoadingView.isShowing()) {
					mLoadingView.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabs = new SparseArray<Fragment>();
		setContentView(R.layout.activity_park_package);
		mLoadingView = new LoadingView(this);
		findViewById(R.id.title_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText("车场套餐");
		onTabSelected(1);
	}

	@Override
	public void onTabSelected(int index) {
		// Reselecting the current tab does nothing, so no second request is sent.
		if (mCurrentIndex == index)
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// 移除前一个Fragment
		Fragment prev = mTabs.get(mCurrentIndex);
		if (prev != null) {
			ft.detach(prev);
		}

		// 如果当前Fragment切换到已选中的那则attach
		Fragment curr = mTabs.get(index);
		if (curr == null) {
			curr = createFragment(index);
			// The fragment is tagged with its index as a string.
			ft.add(R.id.parkPackage_content, curr, String.valueOf(index));
			mTabs.put(index, curr);
		} else {
			ft.attach(curr);
		}

		// Every switch to tab 2 sends a fresh request for the bought packages.
		if (index == 2) {
			if (mLoadingView != null && !mLoadingView.isShowing()) {
				mLoadingView.show();
			}
			// 显示已经购买的套餐
			ParkData parkData = new ParkData();
			parkData.getHaveBuyPackage(this, handler);
		}
		mCurrentIndex = index;
		// commitAllowingStateLoss lets the switch go through even after state is saved.
		// executePendingTransactions then applies it at once, so the fragment view is ready.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	public Fragment createFragment(int index) {
		return createFragment(index, null);
	}

	/**
	 * Index 2 gives the bought-packages fragment. 1 and any other value give the buy fragment.
	 */
	public Fragment createFragment(int index, Bundle args) {
		Fragment fragment = null;
		switch (index) {
		case 1:
			fragment = Fragment.instantiate(this, PackageBuyFragment.class
					.getName(), args);
			break;
		case 2:
			fragment = Fragment.instantiate(this,
					PackageHaveBuyFragment.class.getName(), args);
			break;
		default:
			fragment = Fragment.instantiate(this, PackageBuyFragment.class
					.getName(), args);
			break;
		}
		return fragment;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
		super.onDestroy();
	}

	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example: with three pages, selecting 1 marks dot 1 as selected and resets dots 0 and
			// 2.
			viewPagerIndex = position;
			textView.setText(names.get(position));
			for (int i = 0; i < textViews.length; i++) {
				textViews[position].setBackgroundResource(R.drawable.package_have_buy_radio_sel);
				if (position != i) {
					textViews[i].setBackgroundResource(R.drawable.package_have_buy_radio);
				}
			}
		}
	}

	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// matches them.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			// Pages come prebuilt from list rather than being inflated. The same view added here
			// is removed again in destroyItem.
			return list.get(position);
		}
	}

}
