/*
 * Shows the teacher's collected videos as two paged two-column grids, one for unpublished items
 * and one for published items, plus an empty view and an add button owned by the parent
 * ClassFragment. All views, adapters and listeners are wired once in onFragmentFirstVisible. The
 * adapters are lateinit, so any callback that touches them before that setup fails.
 * Pull-to-refresh resets pageNo to 1 and load-more increments it, and getCollectionVideoSuccess
 * reads pageNo to decide whether to replace or append. Deletions and results from the publish
 * screen patch the adapters in place rather than reloading.
 */
package com.rensatro.androidteacherside.ui.main.fragment.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.ui.main.fragment.ClassFragment
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.androidteacherside.ui.robot.VideoCollectionActivity
import com.rensatro.androidteacherside.ui.robot.VideoPublishActivity
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.playVideo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class VideoCollectionFragment : MvpFragment<MainPresenter>(), MainView, View.OnClickListener {

    companion object {
        /**
         * Used both as the request size and as the threshold that decides whether another page may
         * exist.
         */
        private const val pageSize = 20
        fun getInstance(): VideoCollectionFragment {
            return VideoCollectionFragment()
        }
    }

    private val refresh: SmartRefreshLayout by bindView(R.id.refresh)
    private val unpublishedLayout: View by bindView(R.id.ll_unpublished_layout)
    private val unpublishedRecycle: RecyclerView by bindView(R.id.unpublished_recycle)
    private val publishedLayout: View by bindView(R.id.ll_published_layout)
    private val publishedRecycle: RecyclerView by bindView(R.id.published_recycle)
    private val empty: View by bindView(R.id.ll_empty)
    private val emptyBtn: View by bindView(R.id.tv_empty_btn)
    /**
     * Resolved lazily on first use by casting parentFragment to ClassFragment, so the cast fails
     * if this fragment has any other parent.
     */
    private val addBtn: View by lazy { (parentFragment as ClassFragment).add }

    private lateinit var unpublishedAdapter: BaseRcQuickAdapter<VideoCollectionBean.Item>
    private lateinit var publishedAdapter: BaseRcQuickAdapter<VideoCollectionBean.Item>

    /**
     * One-based page index shared by the refresh listener, getList and getCollectionVideoSuccess.
     */
    private var pageNo = 1

    override val contentLayout = R.layout.fragment_video_collection

    override fun onFragmentFirstVisible() {
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // Resetting to page 1 makes the success callback replace both lists instead of
                // appending.
                pageNo = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                pageNo += 1
                getList()
            }
        })
        /** /未发布*/
        unpublishedAdapter = object : BaseRcQuickAdapter<VideoCollectionBean.Item>(R.layout.recycle_main_video_collection_unpublished) {
            override fun convert(helper: BaseRcViewHolder, item: VideoCollectionBean.Item) {
                // Badge visibility is driven only by state 2 for the creating badge and state 0
                // for the draft badge.
                helper.setGone(R.id.tv_creating, item.state == 2)
                helper.setGone(R.id.tv_draft, item.state == 0)
                if (item.state == 0) {
                    // Prefers a non-blank coverUrl, then falls back to videoUrl and finally photo.
                    if (!item.coverUrl.isNullOrBlank()) {
                        helper.setImageURI(R.id.iv_cover, item.coverUrl!!, true, R.mipmap.main_video_collection_ing)
                    } else {
                        helper.setImageURI(R.id.iv_cover, item.videoUrl ?: item.photo, placeholder = R.mipmap.main_video_collection_ing)
                    }
                }
            }
        }
        // Opens VideoPublishActivity for the tapped draft; what it returns is applied in
        // onActivityResult.
        unpublishedAdapter.setOnItemClickListener { _, _, position ->
            unpublishedAdapter.getItem(position)?.let { VideoPublishActivity.start(this, it) }
        }
        unpublishedRecycle.isNestedScrollingEnabled = false
        unpublishedRecycle.layoutManager = GridLayoutManager(context!!, 2)
        unpublishedRecycle.adapter = unpublishedAdapter
        unpublishedRecycle.addItemDecoration(MarginDecoration(context!!))
        /** /已发布*/
        publishedAdapter = object : BaseRcQuickAdapter<VideoCollectionBean.Item>(R.layout.recycle_main_video_collection_published) {
            override fun convert(helper: BaseRcViewHolder, item: VideoCollectionBean.Item) {
                if (!item.coverUrl.isNullOrBlank()) {
                    helper.setImageURI(R.id.iv_cover, item.coverUrl!!, true, R.mipmap.main_video_collection_ing)
                } else {
                    helper.setImageURI(R.id.iv_cover, item.videoUrl ?: item.photo, placeholder = R.mipmap.main_video_collection_ing)
                }
                // Every published card shows the current user's avatar and name, not per-item
                // author data, and both are skipped when userInfo is null.
                helper.setText(R.id.tv_title, item.title)
                UserConfig.userInfo?.let {
                    helper.setImageURI(R.id.iv_avatar, it.photo ?: "", placeholder = R.mipmap.default_avatar)
                    helper.setText(R.id.tv_content, R.string.main_class_video_collection_item_content, it.userName, item.views)
                }
                helper.getView<View>(R.id.iv_del).setOnClickListener {
                    // 弹窗删除
                    CommonDialog.show(this@VideoCollectionFragment.context, "确定删除？") {
                        // The position is read when the dialog is confirmed rather than at bind
                        // time, so it reflects the card's current place in the list.
                        if (it) presenter.deleteVideo(helper.adapterPosition, item.id)
                    }
                }
            }
        }
        publishedAdapter.setOnItemClickListener { _, _, position ->
            publishedAdapter.getItem(position)?.videoUrl?.let {
                playVideo(
                        this,
                        it, "/weidou/collection",
                        UserConfig.userInfo?.schoolName ?: "",
                        if (publishedAdapter.getItem(position)?.videoVoice == true) 1 else 0)
            }
        }
        publishedRecycle.isNestedScrollingEnabled = false
        publishedRecycle.layoutManager = GridLayoutManager(context!!, 2)
        publishedRecycle.adapter = publishedAdapter
        publishedRecycle.addItemDecoration(MarginDecoration(context!!))

        // Both buttons share onClick, which asks the presenter for a push stream URL.
        emptyBtn.setOnClickListener(this)
        addBtn.setOnClickListener(this)
    }

    /**
     * On becoming visible the add button reappears only if at least one list has data.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (!isVisible) {
            addBtn.visibility = View.GONE
        } else {
            showAddBtn()
        }
    }

    override fun loadData() {
        getList()
    }

    private fun getList() {
        presenter.getCollectionVideo(pageSize, pageNo)
    }

    private fun showAddBtn() {
        addBtn.visibility = if (unpublishedAdapter.data.isNullOrEmpty() && publishedAdapter.data.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View) {
        presenter.getPushStreamUrl()
    }

    override fun getCollectionVideoSuccess(data: VideoCollectionBean?) {
        // Page 1 replaces both lists and sets each section's visibility; later pages only append
        // and leave section visibility as it was.
        if (pageNo == 1) {
            unpublishedAdapter.setNewData(data?.noPublishList)
            publishedAdapter.setNewData(data?.publishList)
            unpublishedLayout.visibility = if (!data?.noPublishList.isNullOrEmpty()) View.VISIBLE else View.GONE
            publishedLayout.visibility = if (!data?.publishList.isNullOrEmpty()) View.VISIBLE else View.GONE
            refresh.finishRefresh()
        } else {
            unpublishedAdapter.addData(data?.noPublishList ?: listOf())
            publishedAdapter.addData(data?.publishList ?: listOf())
            refresh.finishLoadMore()
        }
        // Load-more stays on if either list came back full. For example, 20 unpublished and 3
        // published items enable it, while 19 and 0 disable it. A null response also disables it.
        refresh.setEnableLoadMore(data?.noPublishList?.size == pageSize || data?.publishList?.size == pageSize)
        // The empty view depends on the merged adapter contents, not on this page alone.
        empty.visibility = if (unpublishedAdapter.data.isNullOrEmpty() && publishedAdapter.data.isNullOrEmpty()) View.VISIBLE else View.GONE
        showAddBtn()
    }

    override fun getPushStreamUrlSuccess(data: String?, duration: Long) {
        // A null or blank URL shows a toast instead of opening the capture screen.
        if (data.isNullOrBlank()) {
            showToast("机器人未准备好")
        } else {
            VideoCollectionActivity.start(this, data!!, duration)
        }
    }

    /**
     * Removes the card at the position from the delete request and hides the published section
     * once its last card is gone.
     */
    override fun deleteLiveSuccess(position: Int) {
        publishedAdapter.remove(position)
        if (publishedAdapter.data.isNullOrEmpty()) {
            publishedLayout.visibility = View.GONE
        }
    }

    /**
     * Spaces a two-column grid by treating even layout positions as the left column. With m = 8dp,
     * position 0 gets left m, right m/2 and top 0, while position 3 gets left m/2, right m and top
     * m. Outer edges get m and the column gap gets m/2 + m/2 = m.
     */
    class MarginDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val margin = dp2px(context, 8f)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position: Int = parent.getChildLayoutPosition(view)
            // The first two positions form the top row, so they get no top gap.
            val top = if (position == 0 || position == 1) 0 else margin
            val left: Int = if ((position % 2) == 0) margin else margin / 2
            val right: Int = if ((position % 2) == 0) margin / 2 else margin
            // Rows are separated only by the top offset of the row below.
            val bottom: Int = 0
            outRect.set(left, top, right, bottom)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results are ignored here, but super is still called for every result.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> if (data != null) {
                    val item: VideoCollectionBean.Item = data.getSerializableExtra("VIDEO_ITEM") as VideoCollectionBean.Item
                    val type: VideoPublishActivity.TYPE = data.getSerializableExtra("VIDEO_TYPE_KEY_ITEM") as VideoPublishActivity.TYPE
                    // The returned item is matched to a draft by id; if no draft has that id, the
                    // result changes nothing.
                    val index = unpublishedAdapter.data.indexOfFirst { it.id == item.id }
                    if (index != -1) {
                        when(type) {
                            // UPDATE replaces the draft in place at the same index.
                            VideoPublishActivity.TYPE.UPDATE -> {
                                unpublishedAdapter.setData(index, item)
                            }
                            else -> {
                                // Any other type removes the draft, and only PUBLISH also appends
                                // it to the end of the published grid.
                                unpublishedAdapter.remove(index)
                                if (unpublishedAdapter.data.isNullOrEmpty()) unpublishedLayout.visibility = View.GONE
                                if (type == VideoPublishActivity.TYPE.PUBLISH) {
                                    publishedAdapter.addData(item)
                                    publishedLayout.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
                // Request code 200 triggers the refresh listener, which reloads from page 1.
                200 -> refresh.autoRefresh()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
