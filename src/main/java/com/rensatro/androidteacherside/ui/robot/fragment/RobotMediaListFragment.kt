/*
 * Shows a paged list of robot media materials of one kind (image, video, voice or text), with
 * pull-to-refresh and load-more. The kind comes from the "type" argument that getInstance stores.
 * On first visibility the fragment wires the refresh listener, sets the empty text and builds
 * either a two-column thumbnail grid for images or a plain list for the other kinds. Callers
 * request data through search, which stores the filters and page number and calls loadData only
 * once init is true. The presenter answers through searchCourseLibrarySuccess, which replaces rows
 * on page 1 and appends them on later pages.
 */
package com.rensatro.androidteacherside.ui.robot.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageGroupActivity
import com.rensatro.androidteacherside.ui.robot.presenter.RobotMediaPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotMediaView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class RobotMediaListFragment : MvpFragment<RobotMediaPresenter>(), RobotMediaView {

    override val contentLayout: Int
        get() = R.layout.fragment_robot_media_list

    private val mRefresh by bindView<SmartRefreshLayout>(R.id.refreshLayout)
    private val contentRecycler by bindView<RecyclerView>(R.id.recycle)
    private val empty by bindView<CommonEmptyView>(R.id.empty)

    /**
     * Read lazily from the arguments; if there are no arguments, 0 is passed to TypeEnum.setValue.
     */
    val type: CoursePictureBean.TypeEnum by lazy {
        CoursePictureBean.TypeEnum.setValue(arguments?.getInt("type") ?: 0)
    }
    private lateinit var contentAdapter: BaseRcQuickAdapter<CoursePictureBean>
    /**
     * Set only after contentAdapter is assigned. It guards search and onFragmentVisibleChange
     * against touching the lateinit adapter too early.
     */
    private var init = false


    override fun onFragmentFirstVisible() {
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Keeps the current filters through search's defaults and sets mPageNo before the
                // request, so the response is appended.
                search(pageNo = mPageNo + 1)
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                // A bare search() keeps the filters but resets the page to 1, so the response
                // replaces the list.
                search()
            }

        })
        when (type) {
            CoursePictureBean.TypeEnum.IMAGE -> empty.setEmptyText("当前还没有图片素材")
            CoursePictureBean.TypeEnum.VIDEO -> empty.setEmptyText("当前还没有视频素材")
            CoursePictureBean.TypeEnum.VOICE -> empty.setEmptyText("当前还没有音频素材")
            CoursePictureBean.TypeEnum.TXT -> empty.setEmptyText("当前还没有文本素材")
        }
        if (type == CoursePictureBean.TypeEnum.IMAGE) {
            contentRecycler.setHasFixedSize(true)
            contentRecycler.layoutManager = GridLayoutManager(context, 2)
            contentRecycler.addItemDecoration(GridSpacingItemDecoration(2, ScreenUtils.dip2px(context, 8F), false))
            contentAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_robot_media_list_image) {
                override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                    loadImage(helper, item)
                    helper.setText(R.id.title, item.courseName)
                    // For example, a fileCount of 5 is shown as 共5张.
                    helper.setText(R.id.number, String.format("共%d张", item.fileCount))
                    helper.setText(R.id.content, item.content)
                    helper.itemView.setOnClickListener {
                        RobotMediaImageGroupActivity.start(context, item.courseName, item.subjectId)
                    }
                }

                private fun loadImage(helper: BaseRcViewHolder, item: CoursePictureBean) {
                    // The thumbnail is limited to 200x200 twice: by the URL query suffix and by
                    // override. The memory cache is skipped while the disk cache keeps everything.
                    val options = RequestOptions()
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.color.gray)
                            .override(200, 200)
                            .skipMemoryCache(true)
                    Glide.with(context)
                            .load("${item.url}?imageMogr2/thumbnail/200x200")
                            .apply(options)
                            .into(helper.getView<ImageView>(R.id.image))
                }

                override fun onViewRecycled(holder: BaseRcViewHolder) {
                    super.onViewRecycled(holder)
                    // Clearing the request stops a pending load from filling a view that has been
                    // reused for another row.
                    Glide.with(context).clear(holder.getView<View>(R.id.image))
                }
            }
        } else {
            contentRecycler.layoutManager = LinearLayoutManager(context)
            contentAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_robot_media_list) {
                override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                    helper.setText(R.id.name, item.name)
                    // The playing marker depends on whether this row is the shared
                    // RobotCollectionActivity.currentItem. The divider call treats the last row
                    // differently from the rows above it.
                    helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
                    helper.setGone(R.id.divider, helper.adapterPosition < itemCount - 1)
                    helper.itemView.setOnClickListener {
                        // Tapping the selected row clears the selection, and tapping any other row
                        // selects it. notifyDataSetChanged redraws every row so the marker leaves
                        // the previously selected one.
                        if (item != RobotCollectionActivity.currentItem) {
                            RobotCollectionActivity.currentItem = item
                        } else {
                            RobotCollectionActivity.currentItem = null
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        }
        contentRecycler.adapter = contentAdapter
        init = true
    }

    override fun loadData() {
        // Sends the filters stored by search, together with the numeric type and the page fields.
        presenter.searchRobotMediaLibrary(searchType, searchKey, type.type, categoryIds, mPageNo, pageSize)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible && init) {
            // Redraws rows when the fragment becomes visible so the playing marker follows any
            // change to the shared currentItem.
            contentAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun getInstance(typeEnum: CoursePictureBean.TypeEnum): RobotMediaListFragment =
                RobotMediaListFragment().apply {
                    val bundle = Bundle()
                    bundle.putInt("type", typeEnum.type)
                    arguments = bundle
                }
    }

    private var categoryIds = ""
    private var searchType = ""
    private var searchKey = ""
    private var mPageNo = 1
    /**
     * Also the threshold for load-more: a page with fewer than 21 items disables further loading.
     */
    private val pageSize = 21

    /**
     * Arguments that are omitted keep the stored filters, but pageNo still defaults to 1. Before
     * init the values are only stored, and no request is sent.
     */
    fun search(ids: String = categoryIds, type: String = searchType, key: String = searchKey, pageNo: Int = 1) {
        this.categoryIds = ids
        this.searchType = type
        this.searchKey = key
        this.mPageNo = pageNo
        if (init) {
            loadData()
        }
    }

    override fun searchCourseLibrarySuccess(data: CourseDetailBean?) {
        data?.apply {
            this.list?.let {
                // mPageNo still holds the page set by the last search, which tells this method
                // whether to replace or append the data.
                if (mPageNo == 1) {
                    contentAdapter.setNewData(this.list)
                    mRefresh.finishRefresh()
                } else {
                    contentAdapter.addData(this.list)
                    mRefresh.finishLoadMore()
                }
            }
        }
        // A null list still ends the running refresh or load-more animation, so the spinner does
        // not hang.
        if (data?.list == null) {
            if (mPageNo == 1) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
        }
        // For example, 21 items keep load-more enabled, while 15 items or a null list (counted as
        // 0) turn it off.
        mRefresh.setEnableLoadMore((data?.list?.size
                ?: 0) >= pageSize)
        // Checks the adapter's whole data set, not just the latest page, so the empty view shows
        // only when no rows exist at all.
        empty.visibility = if (contentAdapter.data.isEmpty()) View.VISIBLE else View.GONE
    }
}
