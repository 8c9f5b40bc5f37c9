/*
 * Serves the caller's list of guide fragments to a pager. The list is kept by reference, so the
 * count and the items are read from it directly.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页：每页一个 Fragment
 */
public class GuidePageAdapter extends FragmentPagerAdapter {

	private List<Fragment> mListFragment;

	public GuidePageAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		mListFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListFragment.size();
	}
}
