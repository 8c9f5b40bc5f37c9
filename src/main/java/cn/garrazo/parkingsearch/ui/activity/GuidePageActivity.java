/*
 * Shows the first-run guide that FirstScreenActivity opens on first launch: three swipeable pages,
 * made from the first, second and third guide fragments, handed to GuidePageAdapter and set on the
 * ViewPager.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.ui.activity.fragment.GuidePageFirstFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.GuidePageThreeFragment;
import cn.garrazo.parkingsearch.ui.activity.fragment.GuidePageTwoFragment;
import cn.garrazo.parkingsearch.ui.model.GuidePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		
		initView();
	}
	
	private void initView() {
		ViewPager mViewPager = (ViewPager)findViewById(R.id.activityGuidePage_viewPage);
		// The order of this list is the page order, first to third.
		List<Fragment> mListFragment = new ArrayList<Fragment>();
		mListFragment.add(new GuidePageFirstFragment());
		mListFragment.add(new GuidePageTwoFragment());
		mListFragment.add(new GuidePageThreeFragment());
		// Uses the support fragment manager because the activity extends the support
		// FragmentActivity and the fragments are support fragments.
		PagerAdapter mPgAdapter = new GuidePageAdapter(getSupportFragmentManager(), mListFragment);
		mViewPager.setAdapter(mPgAdapter);
		
	}

}
