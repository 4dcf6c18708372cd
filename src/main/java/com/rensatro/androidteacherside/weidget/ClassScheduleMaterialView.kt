package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.model.RobotControlBean
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageGroupActivity
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.manager.ActivityManager
import com.rensatro.wd.library.ui.media.OfficeActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.playAudio
import com.rensatro.wd.library.util.playVideo
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils

/**
 * Converts a Subject into a CoursePictureBean: the url is copied as is, and a null name or content
 * is replaced by the same fixed placeholder text.
 */
fun CircleBean.Item.Subject.toBean(): CoursePictureBean {
    return CoursePictureBean().apply {
        this.name = this@toBean.name ?: "无"
        this.url = this@toBean.url
        this.content = this@toBean.content ?: "无"
    }
}

class ClassScheduleMaterialView(
        context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val empty: View by bindView(R.id.empty)

    /* 图集 */
    private val photoGroup: View by bindView(R.id.photo_group_layout)
    private val photoGroupTitle: TextView by bindView(R.id.photo_group_title)
    private val photoGroups: RecyclerView by bindView(R.id.photo_group_recycle)

    /* 图片 */
    private val photo: View by bindView(R.id.photo_layout)
    private val photoTitle: TextView by bindView(R.id.photo_title)
    private val photos: RecyclerView by bindView(R.id.photo_recycle)

    /* 视频 */
    private val video: View by bindView(R.id.video_layout)
    private val videoTitle: TextView by bindView(R.id.video_title)
    private val videos: RecyclerView by bindView(R.id.video_recycle)

    /* 语音 */
    private val voice: View by bindView(R.id.voice_layout)
    private val voiceTitle: TextView by bindView(R.id.voice_title)
    private val voices: RecyclerView by bindView(R.id.voice_recycle)

    /* 文档 */
    private val txt: View by bindView(R.id.txt_layout)
    private val txtTitle: TextView by bindView(R.id.txt_title)
    private val txts: RecyclerView by bindView(R.id.txt_recycle)

    /**
     * Keyed by IMAGE, VIDEO, VOICE and TXT only; picture groups are never stored here.
     */
    private val subjectList: MutableMap<CoursePictureBean.TypeEnum, MutableList<CoursePictureBean>> = mutableMapOf()

    private val photoGroupAdapter: BaseRcQuickAdapter<CircleBean.Item.PictureGroup>
    private val photoAdapter: BaseRcQuickAdapter<CoursePictureBean>
    private val videoAdapter: BaseRcQuickAdapter<CoursePictureBean>
    private val voiceAdapter: BaseRcQuickAdapter<CoursePictureBean>
    private val txtAdapter: BaseRcQuickAdapter<CoursePictureBean>

    /**
     * Set by the two editable setData overloads; the RobotControlBean overload leaves it
     * unchanged.
     */
    private var canEnable: Boolean = false
    /**
     * Only the RobotControlBean overload sets this, and nothing in this class sets it back to
     * false.
     */
    private var canPlay: Boolean = false
    /**
     * While null, item clicks and change notifications are dropped.
     */
    private var listener: OnChangeListener? = null

    init {
        orientation = VERTICAL
        // The section fields below refer to views from this inflated layout, so inflation must
        // come before any of them is used.
        LayoutInflater.from(context)
                .inflate(R.layout.view_class_schedule_material, this, true)

        /* 图集 */
        photoGroups.layoutManager = GridLayoutManager(context, 2)
        photoGroups.setHasFixedSize(true)
        photoGroups.isNestedScrollingEnabled = false
        photoGroups.addItemDecoration(GridSpacingItemDecoration(2, ScreenUtils.dip2px(context, 8f), false))
        photoGroupAdapter = object : BaseRcQuickAdapter<CircleBean.Item.PictureGroup>(R.layout.recycle_item_robot_media_list_image) {
            private val ctx = context
            override fun convert(helper: BaseRcViewHolder, item: CircleBean.Item.PictureGroup) {
                // Uses the group's first picture as the cover, and the number text shows how many
                // pictures the group holds.
                loadImage(helper, item.list[0])
                helper.setText(R.id.title, item.courseName)
                helper.setText(R.id.number, String.format("共%d张", item.list.size))
                helper.setText(R.id.content, item.theme)
            }

            private fun loadImage(helper: BaseRcViewHolder, item: CircleBean.Item.Subject) {
                val options = RequestOptions()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.gray)
                        .override(200, 200)
                        .skipMemoryCache(true)
                // Requests a 200x200 thumbnail through a URL query suffix, caches it on disk but
                // skips the memory cache, and shows a gray placeholder while it loads.
                Glide.with(ctx).load("${item.url}?imageMogr2/thumbnail/200x200")
                        .apply(options)
                        .into(helper.getView<ImageView>(R.id.image))
            }
        }
        // Passes the whole group list with the position; the listener's default implementation
        // opens the image group screen.
        photoGroupAdapter.setOnItemClickListener { _, _, position ->
            listener?.onPhotoGroupItemClick(photoGroupAdapter.data, position)
        }
        photoGroups.adapter = photoGroupAdapter

        /* 图片 */
        photos.layoutManager = GridLayoutManager(context, 4)
        photos.setHasFixedSize(true)
        photos.isNestedScrollingEnabled = false
        photoAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_class_schedule_material_photo) {
            private val ctx = context
            override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                loadImage(helper, item)
                val delete: View = helper.getView(R.id.delete)
                when (canEnable) {
                    true -> {
                        delete.visibility = View.VISIBLE
                        delete.setOnClickListener {
                            remove(helper.adapterPosition)
                            setPhotoData(null)
                        }
                    }
                    else -> delete.visibility = View.GONE
                }
                // The playing marker is driven by an == comparison with currentItem only in play
                // mode; otherwise the marker keeps its layout default.
                when (canPlay) {
                    true -> helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
                    else -> Unit
                }
            }

            private fun loadImage(helper: BaseRcViewHolder, item: CoursePictureBean) {
                val options = RequestOptions()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.gray)
                        .override(200, 200)
                        .skipMemoryCache(true)
                Glide.with(ctx).load("${item.url}?imageMogr2/thumbnail/200x200")
                        .apply(options)
                        .into(helper.getView<ImageView>(R.id.content))
            }
        }
        photoAdapter.setOnItemClickListener { _, _, position ->
            listener?.onPhotoItemClick(photoAdapter.data, position)
        }
        photos.adapter = photoAdapter

        /* 视频 */
        videos.layoutManager = LinearLayoutManager(context)
        videos.setHasFixedSize(true)
        videos.isNestedScrollingEnabled = false
        // Video, audio and document rows share one row layout that shows only the item name.
        videoAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_class_schedule_material_item) {
            override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                helper.setText(R.id.name, item.name)
                val delete: View = helper.getView(R.id.delete)
                when (canEnable) {
                    true -> {
                        delete.visibility = View.VISIBLE
                        delete.setOnClickListener {
                            remove(helper.adapterPosition)
                            setVideoData(null)
                        }
                    }
                    else -> delete.visibility = View.GONE
                }
                // For videos, the name highlight and playing marker apply only in play mode.
                when (canPlay) {
                    true -> {
                        helper.setSelected(R.id.name, item == RobotCollectionActivity.currentItem)
                        helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
                    }
                    else -> Unit
                }
            }
        }
        videoAdapter.setOnItemClickListener { _, _, position ->
            listener?.onVideoItemClick(videoAdapter.data, position)
        }
        videos.adapter = videoAdapter

        /* 声音 */
        voices.layoutManager = LinearLayoutManager(context)
        voices.setHasFixedSize(true)
        voices.isNestedScrollingEnabled = false
        voiceAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_class_schedule_material_item) {
            override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                helper.setText(R.id.name, item.name)
                val delete: View = helper.getView(R.id.delete)
                when (canEnable) {
                    true -> {
                        delete.visibility = View.VISIBLE
                        delete.setOnClickListener {
                            remove(helper.adapterPosition)
                            setVoiceData(null)
                        }
                    }
                    else -> delete.visibility = View.GONE
                }
                // Unlike videos, audio rows apply the highlight and playing marker whether or not
                // canPlay is set; document rows below do the same.
                helper.setSelected(R.id.name, item == RobotCollectionActivity.currentItem)
                helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
            }
        }
        voiceAdapter.setOnItemClickListener { _, _, position ->
            listener?.onVoiceItemClick(voiceAdapter.data, position)
        }
        voices.adapter = voiceAdapter

        /* 文档 */
        txts.layoutManager = LinearLayoutManager(context)
        txts.setHasFixedSize(true)
        txts.isNestedScrollingEnabled = false
        txtAdapter = object : BaseRcQuickAdapter<CoursePictureBean>(R.layout.recycle_item_class_schedule_material_item) {
            override fun convert(helper: BaseRcViewHolder, item: CoursePictureBean) {
                helper.setText(R.id.name, item.name)
                val delete: View = helper.getView(R.id.delete)
                when (canEnable) {
                    true -> {
                        delete.visibility = View.VISIBLE
                        delete.setOnClickListener {
                            remove(helper.adapterPosition)
                            setTxtData(null)
                        }
                    }
                    else -> delete.visibility = View.GONE
                }
                helper.setSelected(R.id.name, item == RobotCollectionActivity.currentItem)
                helper.setGone(R.id.playing, item == RobotCollectionActivity.currentItem)
            }
        }
        txtAdapter.setOnItemClickListener { _, _, position ->
            listener?.onTxtItemClick(txtAdapter.data, position)
        }
        txts.adapter = txtAdapter
    }

    /**
     * Picture groups are not touched here, so whatever they held before still counts in isEmpty.
     */
    fun setData(data: CourseDetailBean, canEnable: Boolean) {
        this.canEnable = canEnable
        setPhotoData(data.pictureJson, true)
        setVideoData(data.videoJson, true)
        setVoiceData(data.audioJson, true)
        setTxtData(data.txtJson, true)
        todo()
    }

    /**
     * Pictures are not touched here; video, audio and document subjects are converted with toBean,
     * while picture groups are passed through unchanged.
     */
    fun setData(item: CircleBean.Item.SubjectList, canEnable: Boolean) {
        this.canEnable = canEnable
        setPhotoGroupData(item.pictureGroupList, true)
        setVideoData(item.videoList.map { it.toBean() }, true)
        setVoiceData(item.audioList.map { it.toBean() }, true)
        setTxtData(item.txtList.map { it.toBean() }, true)
        todo()
    }

    /**
     * There are no document or picture group updates here, and canEnable keeps its previous value.
     */
    fun setData(item: RobotControlBean.Attachment) {
        canPlay = true
        setPhotoData(item.pictureJson, true)
        setVideoData(item.videoJson, true)
        setVoiceData(item.audioJson, true)
        todo()
    }

    fun setPhotoData(data: List<CoursePictureBean>?, flag: Boolean = false) {
        data?.let { photoAdapter.setNewData(it) }
        photo.visibility = if (photoAdapter.itemCount == 0) View.GONE else View.VISIBLE
        photoTitle.text = context.getString(R.string.class_schedule_material_picture_title, photoAdapter.itemCount)
        subjectList[CoursePictureBean.TypeEnum.IMAGE] = photoAdapter.data
        if (flag) {
            return
        }
        todo()
    }

    /**
     * The title counts pictures across all groups, so groups of 3 and 5 give 8; the adapter's item
     * count, which is the number of groups, decides only visibility.
     */
    private fun setPhotoGroupData(data: List<CircleBean.Item.PictureGroup>?, flag: Boolean = false) {
        data?.let { photoGroupAdapter.setNewData(it) }
        photoGroup.visibility = if (photoGroupAdapter.itemCount == 0) View.GONE else View.VISIBLE
        photoGroupTitle.text = context.getString(R.string.class_schedule_material_picture_title, photoGroupAdapter.data.sumBy { it.list.size })
        if (flag) {
            return
        }
        todo()
    }

    fun setVideoData(data: List<CoursePictureBean>?, flag: Boolean = false) {
        data?.let { videoAdapter.setNewData(it) }
        video.visibility = if (videoAdapter.itemCount == 0) View.GONE else View.VISIBLE
        videoTitle.text = context.getString(R.string.class_schedule_material_video_title, videoAdapter.itemCount)
        subjectList[CoursePictureBean.TypeEnum.VIDEO] = videoAdapter.data
        if (flag) {
            return
        }
        todo()
    }

    fun setVoiceData(data: List<CoursePictureBean>?, flag: Boolean = false) {
        data?.let { voiceAdapter.setNewData(it) }
        voice.visibility = if (voiceAdapter.itemCount == 0) View.GONE else View.VISIBLE
        voiceTitle.text = context.getString(R.string.class_schedule_material_voice_title, voiceAdapter.itemCount)
        subjectList[CoursePictureBean.TypeEnum.VOICE] = voiceAdapter.data
        if (flag) {
            return
        }
        todo()
    }

    fun setTxtData(data: List<CoursePictureBean>?, flag: Boolean = false) {
        data?.let { txtAdapter.setNewData(it) }
        txt.visibility = if (txtAdapter.itemCount == 0) View.GONE else View.VISIBLE
        txtTitle.text = context.getString(R.string.class_schedule_material_txt_title, txtAdapter.itemCount)
        subjectList[CoursePictureBean.TypeEnum.TXT] = txtAdapter.data
        if (flag) {
            return
        }
        todo()
    }

    fun getPhotoData(): MutableList<CoursePictureBean> = photoAdapter.data

    fun getVideoData(): List<CoursePictureBean> = videoAdapter.data

    fun getVoiceData(): List<CoursePictureBean> = voiceAdapter.data

    fun getTxtData(): List<CoursePictureBean> = txtAdapter.data

    /**
     * Picture groups count here even though they are missing from subjectList.
     */
    fun isEmpty(): Boolean = photoAdapter.itemCount == 0 && videoAdapter.itemCount == 0 && voiceAdapter.itemCount == 0 &&
            txtAdapter.itemCount == 0 && photoGroupAdapter.itemCount == 0

    /**
     * Rebinding re-evaluates the currentItem comparisons and delete visibility; the picture group
     * adapter is not refreshed.
     */
    fun refresh() {
        photoAdapter.notifyDataSetChanged()
        videoAdapter.notifyDataSetChanged()
        voiceAdapter.notifyDataSetChanged()
        txtAdapter.notifyDataSetChanged()
    }

    /**
     * The empty view is shown when there are no photos, picture groups, videos, voices or documents. Then the listener gets
     * the current subjectList.
     */
    private fun todo() {
        if (isEmpty()) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
        listener?.onChange(subjectList)
    }

    fun setListener(listener: OnChangeListener) {
        this.listener = listener
    }

    /**
     * Only onPhotoItemClick has no default and must be implemented. The defaults open media
     * through ActivityManager.topActivity() and do nothing when it returns null.
     */
    interface OnChangeListener {

        /*
        * 点击图集中的图片
        * */
        fun onPhotoGroupItemClick(data: List<CircleBean.Item.PictureGroup>, position: Int) {
            val item = data[position]
            ActivityManager.topActivity()?.apply {
                // The group's subjects are converted with toBean before they are handed to the
                // image group screen.
                RobotMediaImageGroupActivity.start(
                        this, item.courseName, item.list.map { it.toBean() }
                )
            }
        }

        fun onChange(subjectList: MutableMap<CoursePictureBean.TypeEnum, MutableList<CoursePictureBean>>) {
            // By default, change notifications are ignored.
            Unit
        }

        fun onPhotoItemClick(data: List<CoursePictureBean>, position: Int)

        fun onVideoItemClick(data: MutableList<CoursePictureBean>, position: Int) {
            ActivityManager.topActivity()?.apply {
                // Plays the clicked video with an empty title and no extra argument.
                playVideo(this, data[position].url, "", null)
            }
        }

        fun onTxtItemClick(data: MutableList<CoursePictureBean>, position: Int) {
            ActivityManager.topActivity()?.apply {
                data[position].run {
                    // this@apply is the top activity, while the plain name and url come from the
                    // clicked item; a null name falls back to the placeholder text.
                    OfficeActivity.start(this@apply, name ?: "无", url)
                }
            }
        }

        fun onVoiceItemClick(data: MutableList<CoursePictureBean>, position: Int) {
            ActivityManager.topActivity()?.apply {
                // Plays the clicked audio, falling back to the placeholder text as its title when
                // the name is null.
                playAudio(this, data[position].url, data[position].name ?: "无")
            }
        }
    }
}
