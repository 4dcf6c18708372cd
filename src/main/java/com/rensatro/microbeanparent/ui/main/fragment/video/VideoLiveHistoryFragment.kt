/*
 * Shows video records as a two-column grid with pull-to-refresh and an empty-state view. The list,
 * adapter and click handling are built once in onFragmentFirstVisible. After that, every time the
 * fragment becomes visible, or the user pulls to refresh, the presenter is asked for the records.
 * The result arrives in getVideoRecordSuccess, which fills the adapter and ends the refresh.
 * Deleting a record needs the user to confirm it first, and deleteVideoRecordSuccess then asks for
 * the whole list again.
 */
package com.rensatro.microbeanparent.ui.main.fragment.video

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.VideoRecordBean
import com.rensatro.androidteacherside.ui.main.fragment.video.VideoCollectionFragment
import com.rensatro.androidteacherside.ui.main.presenter.MainPresenter
import com.rensatro.androidteacherside.ui.main.view.MainView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.Handler_Time
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.playVideo
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class VideoLiveHistoryFragment : MvpFragment<MainPresenter>(), MainView {
    override val contentLayout = R.layout.fragment_video_live_history

    private val refresh by bindView<SmartRefreshLayout>(R.id.refresh)
    private val recycle by bindView<RecyclerView>(R.id.recycle)
    private val empty by bindView<View>(com.rensatro.wd.library.R.id.tv_empty)

    /**
     * Created in onFragmentFirstVisible, which must run before getVideoRecordSuccess touches it.
     */
    private lateinit var mAdapter: BaseRcQuickAdapter<VideoRecordBean.Item>
    override fun onFragmentFirstVisible() {
        refresh.setOnRefreshListener { getList() }
        mAdapter = object : BaseRcQuickAdapter<VideoRecordBean.Item>(R.layout.recycle_main_video_history) {
            override fun convert(helper: BaseRcViewHolder, item: VideoRecordBean.Item) {
                // Only a completed value of exactly "1" shows the record's cover; any other value,
                // including null, shows the in-progress image.
                if (item.completed != "1") {
                    helper.setImageURI(R.id.iv_cover, R.mipmap.main_video_collection_ing)
                } else {
                    helper.setImageURI(R.id.iv_cover, item.coverUrl
                            ?: "", false, R.mipmap.main_video_collection_ing)
                }
                // The start time is split into hour and minute strings for the time label.
                val time = Handler_Time.getInstance(item.startTime)
                helper.setText(R.id.tv_time, R.string.main_class_video_history_time, time.hourStr, time.minuteStr)
                helper.setText(R.id.tv_length, R.string.main_class_video_history_length, item.duration)
                // Registering both child ids sends their clicks to onItemChildClickListener below.
                helper.addOnClickListener(R.id.recy_main_video_history_delete)
                helper.addOnClickListener(R.id.recy_main_video_history_content_layout)
            }
        }
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.recy_main_video_history_delete -> {
                    // Nothing is deleted unless the dialog answers true; the item is looked up by
                    // position only once that answer comes in.
                    CommonDialog.show(context, "你确定要删除吗?") {
                        if (it) {
                            mAdapter.getItem(position)?.let {
                                presenter.deleteVideoRecord(it.id)
                            }
                        }
                    }
                }
                R.id.recy_main_video_history_content_layout -> {
                    val item = mAdapter.getItem(position)
                    // Clicks on records that are not completed do nothing.
                    if (item?.completed == "1") {
                        // The watermark is the school name, or an empty string when there is no
                        // user info or no school name.
                        playVideo(this, item.videoUrl, saveDirectory = "/weidou/live", watermark = UserConfig.userInfo?.schoolName
                                ?: "", voiceOn = item.voiceOn)
                    }
                }
            }
        }
        recycle.layoutManager = GridLayoutManager(context, 2)
        recycle.addItemDecoration(VideoCollectionFragment.MarginDecoration(context))
        recycle.adapter = mAdapter
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            loadData()
        }
    }

    override fun loadData() {
        getList()
    }

    private fun getList() {
        presenter.getVideoRecord()
    }

    override fun getVideoRecordSuccess(data: VideoRecordBean?) {
        // isNullOrEmpty is true for a null response, a null list and an empty list, so all three
        // show the empty view.
        if (data?.list.isNullOrEmpty()) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
        mAdapter.setNewData(data?.list)
        // Stops the pull-to-refresh indicator whether or not any records came back.
        refresh.finishRefresh()
    }

    override fun deleteVideoRecordSuccess() {
        super.deleteVideoRecordSuccess()
        // Asks for the whole list again instead of removing the row from the adapter.
        loadData()
    }
}
