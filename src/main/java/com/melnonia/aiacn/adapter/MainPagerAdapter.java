/*
 * FragmentPagerAdapter that serves pages from a list of AbsFragment set after construction. Until
 * that list is set it reports zero pages.
 */
package com.melnonia.aiacn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnonia.aiacn.fragment.AbsFragment;

import java.util.List;

/**
 * Adapter for <code>ViewPager</code> whose pages are {@link AbsFragment}s.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private ViewPager pager;
	private List<AbsFragment> fragments;

	public MainPagerAdapter(FragmentManager fm, ViewPager pager) {
		super(fm);
		this.pager = pager;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list change what the pager is
	 * given.
	 */
	public void setFragments(List<AbsFragment> fragments) {
		this.fragments = fragments;
	}

	public AbsFragment getFragment(int position) {
		// Returns null when no list is set or the position is at or past the end.
		return (fragments != null && position < fragments.size()) ? fragments.get(position) : null;
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

}
