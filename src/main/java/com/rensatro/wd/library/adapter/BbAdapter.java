/*
 * Generic ListView adapter that keeps its rows in mDatas and binds each row through a per-row
 * ViewHolder. getView gets a holder, either reused from the recycled view's tag or newly inflated
 * from the layout picked by getItemViewType. It hands that holder and the row's item to the
 * subclass's convert, then returns the holder's root view. The add, set, remove and clear methods
 * edit mDatas and then call notifyDataSetChanged so the list redraws. The holder caches child
 * views by id, and most of its setters skip ids the layout lacks.
 */
package com.rensatro.wd.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用Adapter
 */
public abstract class BbAdapter<DATA> extends BaseAdapter {
    /**
     * 上下文
     */
    public Context mContext;
    /**
     * 数据容器
     */
    protected List<DATA> mDatas;
    /**
     * 布局容器
     */
    protected final int[] mItemLayoutId;

    /**
     * 无数据参数的构造方法，需要 {@link #setData(List)}
     *
     * @param context      上下文
     * @param itemLayoutId 布局ID，可传递多个布局id，内部实现{@link #getViewTypeCount()}
     */
    public BbAdapter(Context context, int... itemLayoutId) {
        this.mContext = context;
        // Starts with an empty growable list, so getCount is 0 until setData or addData fills it.
        this.mDatas = new ArrayList<>();
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * @param context      上下文
     * @param data         数据
     * @param itemLayoutId 布局ID，可传递多个布局id，内部实现{@link #getViewTypeCount()}
     */
    public BbAdapter(Context context, List<DATA> data, int... itemLayoutId) {
        this.mContext = context;
        // Copies the given list into a new one, so later changes to the caller's list do not reach
        // the adapter unseen.
        this.mDatas = new ArrayList<>();
        if (data != null) {
            this.mDatas.addAll(data);
        }
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * @param context      上下文
     * @param data         数据
     * @param itemLayoutId 布局ID，可传递多个布局id，内部实现{@link #getViewTypeCount()}
     */
    public BbAdapter(Context context, DATA[] data, int... itemLayoutId) {
        this.mContext = context;
        // Wraps the caller's array without copying, so writes made through setData(data, index)
        // land in that array.
        this.mDatas = Arrays.asList(data);
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * 设置图片的方法，不设置也没事儿
     *
     * @param imageView 要加载图片控件
     * @param url       图片链接
     */
    public void setImageByUrl(ImageView imageView, String url) {

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per layout id passed in; the layout array is indexed by view type.
        return this.mItemLayoutId.length;
    }

    @Override
    public DATA getItem(int position) {
        // Positions at or past the end give null: with 3 items, position 3 gives 3 + 1 > 3, so it
        // returns null.
        if ((position + 1) > mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted or removed before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding runs in three steps: reuse or inflate the holder, let the subclass fill it, then
        // return its root view for the ListView to show.
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    /**
     * Called for every row each time it is shown, so it must set every field and not rely on
     * values left by an earlier item; item is null when getItem finds no data.
     */
    public abstract void convert(ViewHolder helper, DATA item);

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        // BaseAdapter's getItemViewType returns 0 unless a subclass overrides it, so only the
        // first layout is used by default; an override must return an index within mItemLayoutId.
        return ViewHolder.get(this, convertView, parent,
                mItemLayoutId[this.getItemViewType(position)], position);
    }

    /**
     * Inserts content and rebinds only the row at pos, in place, if it is on screen; with first
     * visible 5, last visible 12 and pos 8, child 3 is refilled. pos -1 appends and never rebinds,
     * since -1 is below any first visible position.
     */
    public void notifyDataSetChanged(ListView listView, DATA content, int pos) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (pos != -1) {
            mDatas.add(pos, content);
        } else {
            mDatas.add(content);
        }
        int firstItem = listView.getFirstVisiblePosition();
        int lastItem = listView.getLastVisiblePosition();
        if (pos >= firstItem && pos <= lastItem) {
            // The returned view is ignored because a reused holder fills the existing child view
            // in place.
            getView(pos, listView.getChildAt(pos - firstItem), listView);
        }
    }

    /**
     * 设置全部数据
     *
     * @param datas
     */
    public void setData(List<DATA> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Clears, then copies, so the adapter never shares the caller's list; a null list leaves
        // the adapter empty.
        mDatas.clear();
        if (datas != null)
            mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 根据下标设置数据
     *
     * @param data
     */
    public void setData(DATA data, int index) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // Index -1 means no change and no redraw; any other index replaces the element there.
        if (index != -1) {
            mDatas.set(index, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据下标添加数据
     *
     * @param data
     */
    public void addData(DATA data, int index) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (index != -1) {
            // Inserting shifts the rows after index down by one; -1 appends instead.
            mDatas.add(index, data);
        } else {
            mDatas.add(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     *
     * @param data
     */
    public void addData(DATA data) {
        addData(data, -1);
    }

    /**
     * 添加数据
     *
     * @param data
     */
    public void addDataFirst(DATA data) {
        addData(data, 0);
    }

    /**
     * 添加数据
     *
     * @param datas
     */
    public void addDataList(List<DATA> datas, int index) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        if (index != -1) {
            // Keeps the order of datas and inserts the whole block at index, or at the end for -1.
            mDatas.addAll(index, datas);
        } else {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     *
     * @param datas
     */
    public void addDataList(List<DATA> datas) {
        addDataList(datas, -1);
    }

    /**
     * 添加数据
     *
     * @param datas
     */
    public void addDataListFirst(List<DATA> datas) {
        addDataList(datas, 0);
    }

    /**
     * 移除数据
     *
     * @param postion
     */
    public void removeData(int postion) {
        // Only the upper bound is checked: with 3 items, position 3 is ignored and nothing is
        // redrawn.
        if (postion < mDatas.size()) {
            mDatas.remove(postion);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除数据
     *
     * @param data
     */
    public void removeData(DATA data) {
        // Removes the first element equal to data, and redraws even when none matched.
        mDatas.remove(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 获得数据
     *
     * @return
     */
    public List<DATA> getData() {
        // Returns the live list; editing it directly skips the redraw that the adapter's own
        // methods trigger.
        return mDatas;
    }

    /**
     * Binds one inflated row and is stored as that row's tag, so a recycled row brings its holder
     * back.
     */
    public static class ViewHolder {
        /**
         * Caches child views by id, so each row calls findViewById at most once per id that is
         * found.
         */
        private final SparseArray<View> mViews;

        private BbAdapter adapter;
        private View mConvertView;
        /**
         * The position last bound to this holder, updated each time the row is reused.
         */
        private int mPosition;

        private ViewHolder(BbAdapter adapter, ViewGroup parent, int layoutId,
                           int position) {
            this.adapter = adapter;
            this.mPosition = position;
            this.mViews = new SparseArray<View>();
            // Inflates without attaching to parent, so the parent's layout params apply while the
            // ListView still adds the view itself.
            mConvertView = LayoutInflater.from(adapter.mContext).inflate(layoutId, parent, false);
            mConvertView.setTag(this);
        }

        /**
         * 拿到一个ViewHolder对象
         *
         * @param convertView
         * @param parent
         * @param layoutId
         * @param position
         * @return
         */
        public static ViewHolder get(BbAdapter adapter, View convertView, ViewGroup parent,
                                     int layoutId, int position) {
            // Reuses a recycled row only if its tag is a holder; any other view is ignored and a
            // fresh row is inflated.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.mPosition = position;
                return holder;
            }
            return new ViewHolder(adapter, parent, layoutId, position);
        }

        /**
         * 获得上下文
         *
         * @return
         */
        public Context getContext() {
            return adapter.mContext;
        }

        public View getConvertView() {
            return mConvertView;
        }

        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            // A lookup that finds nothing stores null, so a later call searches again.
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            // Unchecked cast: asking for the wrong view type fails with ClassCastException where
            // the result is assigned.
            return (T) view;
        }

        public String getString(int id, Object... format) {
            // Resolves the string resource and formats it with the given arguments.
            return getContext().getString(id, format);
        }

        /**
         * 设置是否可视 {@link android.view.View#setVisibility(int)}
         *
         * @param viewId
         * @param visibility
         */
        public void setVisibility(int viewId, int visibility) {
            View view = getView(viewId);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

        /**
         * 设置文本
         *
         * @param viewId
         * @param text
         */
        public void setText(int viewId, CharSequence text) {
            TextView view = getView(viewId);
            if (view != null) {
                view.setText(text);
            }
        }

        public void setText(int viewId, int strId) {
            TextView view = getView(viewId);
            if (view != null) {
                view.setText(strId);
            }
        }

        public void setText(int viewId, int strId, Object... format) {
            TextView view = getView(viewId);
            if (view != null) {
                view.setText(adapter.mContext.getString(strId, format));
            }
        }

        public ViewHolder setTextColor(int viewId, int textColorId) {
            TextView view = getView(viewId);
            if (view != null) {
                // Takes a color resource id and resolves it to a color value, not a raw color int.
                view.setTextColor(getContext().getResources().getColor(textColorId));
            }
            // Returns this so color and size calls can be chained.
            return this;
        }

        public ViewHolder setTextSize(int viewId, int textSize) {
            TextView view = getView(viewId);
            if (view != null) {
                // getDimension already returns pixels, so the size is set in PX units to avoid
                // scaling it twice.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(textSize));
            }
            return this;
        }

        /**
         * 设置图片
         *
         * @param viewId
         * @param drawableId
         */
        public void setImageResource(int viewId, int drawableId) {
            ImageView view = getView(viewId);
            if (view != null) {
                view.setImageResource(drawableId);
            }
        }

        /**
         * 设置图片
         *
         * @param viewId
         * @param bitmap
         */
        public void setImageBitmap(int viewId, Bitmap bitmap) {
            ImageView view = getView(viewId);
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
        }

        public void setImageByUrl(int viewId, String url) {
            // Delegates to the adapter's hook, which does nothing unless a subclass overrides it;
            // no null check here.
            adapter.setImageByUrl(getView(viewId), url);
        }

        public void setOnClickListener(int viewId, View.OnClickListener listener) {
            View view = getView(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

        public void setOnLongClickListener(int viewId, View.OnLongClickListener longClickListener) {
            View view = getView(viewId);
            if (view != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        /**
         * Reflects the most recent getView call for this row, not the position at which it was
         * first inflated.
         */
        public int getPosition() {
            return mPosition;
        }
    }
}
