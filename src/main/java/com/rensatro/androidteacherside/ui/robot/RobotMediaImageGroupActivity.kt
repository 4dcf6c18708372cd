/*
 * Shows a titled three-column grid of course pictures in one of two modes, chosen by the subjectId
 * extra. When subjectId is non-zero, the presenter fetches the pictures and
 * searchRobotMediaImageListSuccess hands them to the adapter. When subjectId is absent it reads as
 * 0, and the list comes serialized in the data extra instead. Each cell loads a 200x200 thumbnail
 * and shows its 1-based position. Tapping a cell opens RobotMediaImageActivity or
 * ClassScheduleOcrActivity, depending on the mode, and each start overload sets exactly the extras
 * its mode reads.
 */
package com.rensatro.androidteacherside.ui.robot

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.robot.presenter.RobotMediaPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotMediaView
import com.rensatro.androidteacherside.ui.schedule.ClassScheduleOcrActivity
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import java.io.Serializable

/**
 * 视听舱 - 图片 目录
 * @property adapter BaseRcQuickAdapter<CoursePictureBean>
 * @property contentLayout Int
 * @property id Int
 * @property recycler RecyclerView
 * @property getContentLayout Int
 * @constructor
 */
class RobotMediaImageGroupActivity(override val contentLayout: Int = R.layout.activity_robot_media_image_list)
    : MvpActivity<RobotMediaPresenter>(), RobotMediaView {

    private val recycler by bindView<RecyclerView>(R.id.recycler)
    /**
     * Defaults to 0 when the activity was started through the list overload of start, and 0 is
     * what selects the passed-in list mode below.
     */
    private val id by lazy { intent.getIntExtra("subjectId", 0) }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(intent.getStringExtra("name"))
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.addItemDecoration(GridSpacingItemDecoration(3, dp2px(8f), false))
        adapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_robot_media_image_list) {
            @SuppressLint("CheckResult")
            private fun loadImage(helper: BaseRcViewHolder, item: CoursePictureBean) {
                // High priority, full disk caching and a 200x200 decode size, but the memory cache
                // is skipped, so each bind is served from the disk cache or the source.
                val options = RequestOptions().priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.gray)
                    .override(200, 200)
                    .skipMemoryCache(true)
                // Loads item.url with a fixed thumbnail query suffix appended, into the cell's
                // image view.
                Glide.with(mContext)
                    .load("${item.url}?imageMogr2/thumbnail/200x200")
                    .apply(options)
                    .into(helper.getView<ImageView>(R.id.image))
            }

            override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                loadImage(helper, item)
                // Numbers cells from 1, so the cell at position 0 shows "1".
                helper.setText(R.id.title, (helper.adapterPosition + 1).toString())
                if (id != 0) {
                    // The playing view is set by comparing this item with
                    // RobotCollectionActivity.currentItem, so the marker reflects that value only
                    // as of the last bind.
                    helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
                    helper.itemView.setOnClickListener {
                        // Passes the whole list and the tapped position, and the trailing callback
                        // rebinds every row, which recomputes the playing marker.
                        RobotMediaImageActivity.start(
                            mContext,
                            data,
                            helper.adapterPosition
                        ) { notifyDataSetChanged() }
                    }
                } else {
                    helper.setGone(R.id.playing, false)
                    helper.itemView.setOnClickListener {
                        // Before opening, every item's name in the adapter's list is overwritten
                        // with the tapped item's theme, so the grid's own items are changed too.
                        data.forEach {
                            it.name = item.theme
                        }
                        ClassScheduleOcrActivity.start(this@RobotMediaImageGroupActivity, mData, helper.adapterPosition)
                    }
                }
            }

            override fun onViewRecycled(holder: BaseRcViewHolder) {
                super.onViewRecycled(holder)
                // Clears any pending or finished load for this view, so a reused cell does not
                // show the previous picture.
                Glide.with(mContext).clear(holder.getView<View>(R.id.image))
            }
        }
        // The adapter is attached before the fetch below starts, because the success callback
        // writes into it.
        recycler.adapter = adapter
        if (id != 0) {
            presenter.searchRobotMediaImageList(id)
        } else {
            // The extra was written as an ArrayList by the second start overload, and a missing
            // extra yields null, which leaves the grid empty.
            @Suppress("UNCHECKED_CAST")
            val data = intent.getSerializableExtra("data") as ArrayList<CoursePictureBean>?
            data?.let { adapter.setNewData(it) }
        }
    }

    /**
     * Assigned in initData, so searchRobotMediaImageListSuccess must not run before that, or the
     * lateinit access throws.
     */
    private lateinit var adapter: BaseRcQuickAdapter<CoursePictureBean>

    /**
     * 搜索 视听舱 图片分类列表 成功
     * @param data List<CoursePictureBean>?
     */
    override fun searchRobotMediaImageListSuccess(data: List<CoursePictureBean>?) {
        // Replaces whatever the grid held with the fetched pictures.
        adapter.setNewData(data)
    }

    companion object {
        /**
         * Subject mode: a non-zero subjectId makes the activity fetch its own pictures, while
         * passing 0 falls into list mode with no data extra and gives an empty grid.
         */
        fun start(context: Context, name: String, subjectId: Int) {
            val intent = Intent(context, RobotMediaImageGroupActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("subjectId", subjectId)
            context.startActivity(intent)
        }

        fun start(context: Context, name: String, data: List<CoursePictureBean>) {
            val intent = Intent(context, RobotMediaImageGroupActivity::class.java)
            intent.putExtra("name", name)
            // Copies into an ArrayList so the extra is Serializable and matches the ArrayList cast
            // in initData.
            intent.putExtra("data", ArrayList(data) as Serializable)
            context.startActivity(intent)
        }
    }
}
