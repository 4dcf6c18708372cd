// Stand-in for the list adapter helper's BaseMultiItemQuickAdapter (2.x API as the app calls it).
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** One layout per item type; expandable items show their sub items right after themselves. */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    /** position is the adapter position; returns how many rows were inserted. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        int index = position - getHeaderLayoutCount();
        T item = getItem(index);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) return 0;
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(true);
        List<T> subs = expandable.getSubItems();
        if (subs == null || subs.isEmpty()) return 0;
        mData.addAll(index + 1, subs);
        notifyDataSetChanged();
        return subs.size();
    }

    /** position is the adapter position; returns how many rows were removed. */
    public int collapse(int position) {
        int removed = collapseAt(position - getHeaderLayoutCount());
        notifyDataSetChanged();
        return removed;
    }

    private int collapseAt(int index) {
        T item = getItem(index);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) return 0;
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(false);
        List<?> subs = expandable.getSubItems();
        int count = subs == null ? 0 : subs.size();
        for (int i = index + count; i > index; i--) count += collapseAt(i);
        mData.subList(index + 1, index + 1 + count).clear();
        return count;
    }
}
