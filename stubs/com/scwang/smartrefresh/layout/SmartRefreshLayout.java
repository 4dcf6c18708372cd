// Stand-in for the refresh layout's SmartRefreshLayout (1.x API as the app calls it).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Hosts one content child. Pulling down past 60dp while the content is at its top refreshes;
 * pulling up while it is at its end loads more. The header/footer line shows until finish*().
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshInternal mHeader, mFooter;
    private int mPrimaryColor;
    private boolean mEnableRefresh = true, mEnableLoadMore = false, mManualLoadMore = false;
    private boolean mRefreshing, mLoading;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private float mDownY;
    private int mPullDirection; // 1 down (refresh), -1 up (load more), 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureIndicators();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureIndicators();
    }

    /** Header and footer are added after the content so they draw above it. */
    private void ensureIndicators() {
        if (mHeader != null) return;
        mHeader = sHeaderCreator != null ? sHeaderCreator.createHeader(getContext(), this) : new ClassicsHeader(getContext());
        mFooter = sFooterCreator != null ? sFooterCreator.createFooter(getContext(), this) : new ClassicsFooter(getContext());
        for (RefreshInternal indicator : new RefreshInternal[]{mHeader, mFooter}) {
            View view = indicator.getView();
            if (mPrimaryColor != 0) view.setBackgroundColor(mPrimaryColor);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    indicator == mHeader ? Gravity.TOP : Gravity.BOTTOM));
            indicator.onStateChanged(false);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView()))
                return child;
        }
        return null;
    }

    /** Tracks a gesture; returns 1 once it is a pull down to refresh, -1 a pull up to load more. */
    private int updatePull(MotionEvent ev) {
        View content = getContent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPullDirection == 0 && content != null && !mRefreshing && !mLoading) {
            float dy = ev.getY() - mDownY;
            if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (dy > 0 && mEnableRefresh && !content.canScrollVertically(-1)) mPullDirection = 1;
                else if (dy < 0 && mEnableLoadMore && !content.canScrollVertically(1)) mPullDirection = -1;
            }
        }
        return mPullDirection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return updatePull(ev) != 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (updatePull(ev) == 0) return true;
        View content = getContent();
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // During a pull only the content moves, by half the finger distance, and the
                // header or footer stays hidden until release. The library instead drags the
                // indicator into view along with the content.
                if (content != null) content.setTranslationY(dy * mPullDirection > 0 ? dy / 2 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) content.setTranslationY(0);
                boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && dy * mPullDirection > 60 * getResources().getDisplayMetrics().density;
                if (far && mPullDirection > 0) autoRefresh();
                else if (far) autoLoadMore();
                mPullDirection = 0;
                break;
        }
        return true;
    }

    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... primaryColorId) {
        if (primaryColorId.length > 0) {
            mPrimaryColor = ContextCompat.getColor(getContext(), primaryColorId[0]);
            if (mHeader != null) mHeader.getView().setBackgroundColor(mPrimaryColor);
            if (mFooter != null) mFooter.getView().setBackgroundColor(mPrimaryColor);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Also switches load-more on unless setEnableLoadMore was called before. */
    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        if (!mManualLoadMore) mEnableLoadMore = listener != null;
        return this;
    }

    /** Shows the header and calls the refresh listener at once; false when disabled or busy. */
    @Override
    public boolean autoRefresh() {
        // The listener runs synchronously inside this call, while the library first animates the
        // header open and calls it afterwards.
        if (!mEnableRefresh || mRefreshing || mLoading) return false;
        ensureIndicators();
        mRefreshing = true;
        mHeader.onStateChanged(true);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        return true;
    }

    /** Shows the footer and calls the load-more listener at once; false when disabled or busy. */
    @Override
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mRefreshing || mLoading) return false;
        ensureIndicators();
        mLoading = true;
        mFooter.onStateChanged(true);
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        // Here success only ends the state and the header hides at once. The library passes
        // success to the header, which shows a finished or failed message before closing.
        mRefreshing = false;
        if (mHeader != null) mHeader.onStateChanged(false);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        // As with finishRefresh, success is ignored and the footer hides at once.
        mLoading = false;
        if (mFooter != null) mFooter.onStateChanged(false);
        return this;
    }
}
