/*
 * Pages through a fixed list of ready-made views. instantiateItem adds the view at the given
 * position to the container and returns that view as the page key. destroyItem removes the same
 * object, and isViewFromObject matches pages by identity.
 */
package com.rensatro.wd.library.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {
    /**
     * Holds the caller's list itself, not a copy; after changing it, call notifyDataSetChanged so
     * getCount sees the new size.
     */
    protected List<View> mListViews = null;

    public BaseViewPagerAdapter(List<View> listViews) {
        mListViews = listViews;
    }

    public List<View> getData() {
        return mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
