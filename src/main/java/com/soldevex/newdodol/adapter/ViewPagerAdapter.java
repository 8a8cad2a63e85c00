/*
 * Serves a fixed list of prebuilt views as ViewPager pages, and each view is also that page's key.
 * Titles come from a parallel array by position. Views are added to the container and removed from
 * it as the pager asks, so the same view objects are reused on every visit.
 */
package com.soldevex.newdodol.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages made of ready views, titled for a TabLayout.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private String[] titles;

    public ViewPagerAdapter(ArrayList<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for every page; a null entry is returned as a null title.
        return titles[position];
    }
}
