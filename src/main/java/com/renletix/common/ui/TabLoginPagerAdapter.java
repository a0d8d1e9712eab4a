/*
 * Supplies the login screen's tab pager with fragments and titles kept in two parallel lists,
 * filled together by addFragment. Position n gives the nth fragment and the nth title. All tabs
 * should be added before the adapter serves the pager, since getCount reads the list size
 * directly.
 */
package com.renletix.common.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the login screen, one fragment per tab. getItem returns the fragment that was added,
 * so the activity can read the tab's fields through it.
 */
public class TabLoginPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The fragment instances the caller made are handed to the pager as they are, so the caller's
	 * references stay the ones shown.
	 */
	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private final List<String> mTitles = new ArrayList<String>();

	public TabLoginPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public void addFragment(Fragment fragment, String title) {
		mFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
