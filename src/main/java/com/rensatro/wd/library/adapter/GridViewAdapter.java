/*
 * Grid adapter that shows its data plus one extra trailing cell until a cap is reached, binding
 * every cell through a ViewHolder. getCount reports the data size plus one, or just the data size
 * once that sum passes maxNum. getItem returns null for the extra cell, so convert gets a null
 * item along with its position. The editing methods change mList and then call
 * notifyDataSetChanged to redraw. The nested ViewHolder inflates the layout picked by view type,
 * stores itself as the view's tag and caches child views by id.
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

public abstract class GridViewAdapter<DATA> extends BaseAdapter {

    /**
     * The cap on the shown count; it stays 50 unless the first constructor sets it.
     */
    private int maxNum = 50;
    private LayoutInflater inflater;
    private List<DATA> mList;
    private android.content.Context mContext;
    /**
     * 布局容器
     */
    protected final int[] mItemLayoutId;

    /**
     * Starts empty, so getCount is 1 (just the extra cell) while maxNum is at least 1.
     */
    public GridViewAdapter(Context mContext, int maxNum, int... itemLayoutId) {
        this.mContext = mContext;
        this.mList = new ArrayList<>();
        this.mItemLayoutId = itemLayoutId;
        this.maxNum = maxNum;
    }

    public GridViewAdapter(Context mContext, List<DATA> list, int... itemLayoutId) {
        this.mContext = mContext;
        this.mList = new ArrayList<>();
        if (list != null) {
            this.mList.addAll(list);
        }
        this.mItemLayoutId = itemLayoutId;
    }

    public GridViewAdapter(Context mContext, DATA[] array, int... itemLayoutId) {
        this.mContext = mContext;
        // Wraps the caller's array without copying, so writes through setData(data, index) reach
        // that array.
        this.mList = Arrays.asList(array);
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getViewTypeCount() {
        // Each layout id passed in is one view type, and the view type is the index into
        // mItemLayoutId.
        return this.mItemLayoutId.length;
    }

    /**
     * 数据条数加一个额外的位置，超过最大数量时只显示数据
     */
    @Override
    public int getCount() {
        int len = 1;
        if (mList != null) {
            len += mList.size();
        }

        // With maxNum 50: 10 items give 11; 49 items give 50; 50 items give len 51, which is over
        // 50, so 50 is returned and the extra cell drops out.
        return len > maxNum ? mList.size() : len;
    }

    public void setImageByUrl(ImageView imageView, String url) {

    }

    @Override
    public DATA getItem(int position) {
        // Position equal to the data size is the extra cell, so it yields null.
        if ((position + 1) > mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids move when cells are inserted or removed before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        // The position is passed along so convert can tell the extra cell apart (pos equals
        // getData().size()).
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * Runs for every cell each time it is shown, including the extra cell with a null item, so it
     * must set every field it uses.
     */
    public abstract void convert(ViewHolder helper, DATA item, int pos);

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        // BaseAdapter's getItemViewType is 0 for every position, the extra cell included, so one
        // layout serves all cells unless a subclass overrides it.
        return ViewHolder.get(this, convertView, parent,
                this.mItemLayoutId[this.getItemViewType(position)], position);
    }

    /**
     * 在指定位置插入数据，并更新该位置可见的view
     *
     * @param listView
     * @param content  插入的实体
     * @param pos      插入的位置，-1表示添加到末尾
     */
    public void notifyDataSetChanged(ListView listView, DATA content, int pos) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (pos != -1) {
            mList.add(pos, content);
        } else {
            mList.add(content);
        }
        int firstItem = listView.getFirstVisiblePosition();
        int lastItem = listView.getLastVisiblePosition();
        // Only rebinds the cell at pos when it is on screen; with first 4, last 9 and pos 6, child
        // 2 is refilled in place. An append (-1) never rebinds, since -1 is below any first
        // visible position.
        if (pos >= firstItem && pos <= lastItem) {
            getView(pos, listView.getChildAt(pos - firstItem), listView);
        }
    }

    /**
     * 设置全部数据
     *
     * @param datas
     */
    public void setData(List<DATA> datas) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Clears, then copies the given list, so the adapter does not share it; null leaves only
        // the extra cell.
        mList.clear();
        if (datas != null)
            mList.addAll(datas);
        notifyDataSetChanged();
    }


    /**
     * 根据下标设置数据
     *
     * @param data
     */
    public void setData(DATA data, int index) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Index -1 changes nothing and skips the redraw.
        if (index != -1) {
            mList.set(index, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 根据下标添加数据
     *
     * @param data
     */
    public void addData(DATA data, int index) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (index != -1) {
            // Inserting at index shifts the later cells down; -1 appends.
            mList.add(index, data);
        } else {
            mList.add(data);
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
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (index != -1) {
            // Inserts the whole list as one block, in order, at index or at the end for -1.
            mList.addAll(index, datas);
        } else {
            mList.addAll(datas);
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
        // Only the upper bound is checked; a position at or past the end is ignored without a
        // redraw.
        if (postion < mList.size()) {
            mList.remove(postion);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除数据
     *
     * @param data
     */
    public void removeData(DATA data) {
        // Removes the first element equal to data and redraws even if nothing matched.
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 获得数据
     *
     * @return
     */
    public List<DATA> getData() {
        // Returns the live list; direct edits skip the redraw.
        return mList;
    }

    /**
     * Binds one inflated cell and is stored as its tag, so a recycled cell brings its holder back.
     */
    public static class ViewHolder {
        private final SparseArray<View> mViews;

        private GridViewAdapter adapter;
        private View mConvertView;
        /**
         * The position of the latest bind, overwritten on each reuse.
         */
        private int mPosition;


        private ViewHolder(GridViewAdapter adapter, ViewGroup parent, int layoutId,
                           int position) {
            this.adapter = adapter;
            this.mPosition = position;
            this.mViews = new SparseArray<View>();
            // Inflates against parent for layout params but leaves adding the view to the grid.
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
        public static ViewHolder get(GridViewAdapter adapter, View convertView, ViewGroup parent,
                                     int layoutId, int position) {
            // Any non-null recycled view is assumed to carry a holder tag from this class; its tag
            // is cast without a check.
            if (convertView == null) {
                return new ViewHolder(adapter, parent, layoutId, position);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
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
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                // Remembers each lookup, even a null one, which is searched again on the next
                // call.
                mViews.put(viewId, view);
            }
            // Unchecked cast: requesting the wrong view type fails with ClassCastException where
            // it is assigned.
            return (T) view;
        }

        public String getString(int id, Object... format) {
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
                // Resolves a color resource id to its color value before applying it.
                view.setTextColor(getContext().getResources().getColor(textColorId));
            }
            return this;
        }

        public ViewHolder setTextSize(int viewId, int textSize) {
            TextView view = getView(viewId);
            if (view != null) {
                // getDimension returns pixels, so the size is set in PX units and is not scaled a
                // second time.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(textSize));
            }
            // Returns this so color and size setters can be chained.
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
            // Passes the view to the adapter's empty-by-default image hook, which a subclass
            // overrides to load the url.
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

        public int getPosition() {
            // Reflects the position last bound to this cell, which changes as the grid recycles
            // it.
            return mPosition;
        }
    }
}
