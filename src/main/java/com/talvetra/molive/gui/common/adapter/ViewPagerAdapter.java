/*
 * Serves a fixed list of ready-made views to a ViewPager, using each view itself as its page key.
 * instantiatedViews records which views were instantiated since the last data change.
 * notifyDataSetChanged empties it before the pager rechecks its pages, so getItemPosition returns
 * POSITION_NONE for each of them. The pager then destroys them all and instantiates them again
 * against the current list. Subclasses hook in through onItemInstantiated, since instantiateItem
 * is final.
 */
package com.talvetra.molive.gui.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	HashSet<Object> instantiatedViews = new HashSet<>();
	List<? extends View> views;

	public ViewPagerAdapter() {
	}
	public ViewPagerAdapter(List<? extends View> list) {
		this();
		views = list;
	}

	public void setViews(List<? extends View> views) {
		this.views = views;
		notifyDataSetChanged();
	}


	/**
	 * 当该方法返回POSITION_NONE是，表示数据已更改，将重新生成item view
	 */
	@Override
	public int getItemPosition(Object object) {
		return !instantiatedViews.contains(object) ? POSITION_NONE : super.getItemPosition(object);
	}

	@Override
	public void notifyDataSetChanged() {
		instantiatedViews.clear();
		super.notifyDataSetChanged();
	}

	public List<? extends View> getViews() {
		return views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	public View getViewAt(int position) {
		// Returns null only when no list is set; a position outside the list still throws from
		// List.get.
		return views != null ? views.get(position) : null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object itself is removed; its old position may not match the current list.
		container.removeView((View)object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		destroyItem((ViewGroup) container, position, object);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// A view that is already a child of this container is not added again, since addView
		// throws for a child that already has a parent.
		if (container.indexOfChild(views.get(position)) == -1) {
			container.addView(views.get(position), 0);
		}
		onItemInstantiated(views.get(position),position);
		instantiatedViews.add(views.get(position));
		return views.get(position);
	}
	
	/**item已初始化**/
	public void onItemInstantiated(View v,int position) {
		
	}

	@Override
	public Object instantiateItem(View container, int position) {
		return instantiateItem((ViewGroup)container, position);
	}

}
