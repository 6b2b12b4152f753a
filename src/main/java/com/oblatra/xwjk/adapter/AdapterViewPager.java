/*
 * Pages through a fixed list of prebuilt views, adding each view to the container when its page is
 * created and removing it when destroyed, with the view itself as the page key.
 */
package com.oblatra.xwjk.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AdapterViewPager extends PagerAdapter {
	private List<View> views;
		
	public AdapterViewPager(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size(); 
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view that still has a parent cannot be added again, so each view must first have been
		// removed by destroyItem.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "标题" + position;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}
}
