/*
 * Lets a user compose a post for a set of recipients, with text plus either photos or one video,
 * then uploads any media to Qiniu and hands the filled CirclePublishBean to CirclePresenter.
 * Recipients come back through onActivityResult and live in pushAdapter. Chosen media come back
 * with request code 188 and live in photoAdapter, whose item rendering also switches between the
 * photo grid and the video preview. send validates the input, builds the bean and chains the
 * uploads into publishOffSpring. publishOffSpringSuccess then returns RESULT_OK to the fragment
 * that started the screen, while the photo and video flags, set on selection and cleared on
 * deletion, drive isContinueChoose.
 */
package com.rensatro.androidteacherside.ui.circle

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CirclePublishBean
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.ui.circle.dialog.CirclePickDialog
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.playVideo
import com.rensatro.wd.library.util.previewPhotos
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.SquareImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class CircleAddActivity(private val layoutId: Int = R.layout.activity_circle_add) : MvpActivity<CirclePresenter>(), CircleView {

    private lateinit var photoAdapter: BbAdapter<LocalMedia>
    private lateinit var pushAdapter: BaseRcQuickAdapter<CirclePushBean>
    /**
     * Set from the first selected item's type in onActivityResult and cleared by the matching
     * delete action; isContinueChoose reads both flags to refuse mixing photos with a video.
     */
    private var alreadyChoosePhoto = false
    private var alreadyChooseVideo = false

    private val pushContainer: RecyclerView by bindView(R.id.rv_push_container)
    private val content: EditText by bindView(R.id.et_content)
    private val photos: GridView by bindView(R.id.gv_photo)
    private val pushRange: View by bindView(R.id.ll_push_range)
    private val pick: View by bindView(R.id.fl_pick)
    private val videoImg: SquareImageView by bindView(R.id.act_circle_add_video_img)
    private val videoDelete: ImageView by bindView(R.id.act_circle_add_video_delete)
    private val videoPlay: ImageView by bindView(R.id.act_circle_add_play_video)
    private val videoLayout: View by bindView(R.id.act_circle_add_video_layout)

    companion object {
        // The starting fragment receives this request code back, with RESULT_OK only after
        // publishOffSpringSuccess.
        const val requestCode = 200

        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, CircleAddActivity::class.java), requestCode)
        }
    }

    override val contentLayout get() = layoutId

    override fun initData(savedInstanceState: Bundle?) {
        title = "新增精彩瞬间"
        setRightTextListener(R.string.circle_add_action) {
            send()
        }
        initView()
        initEvent()
    }

    private fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        pushContainer.layoutManager = linearLayoutManager
        pushAdapter = object : BaseRcQuickAdapter<CirclePushBean>(R.layout.recycle_item_circle_add_push) {
            override fun convert(helper: BaseRcViewHolder, item: CirclePushBean) {
                helper.setText(R.id.tv_name, item.nameStr)
            }
        }
        pushContainer.adapter = pushAdapter
        photoAdapter = object : BbAdapter<LocalMedia>(this, *intArrayOf(R.layout.grid_item_circle_add_photo)) {
            override fun convert(helper: ViewHolder, media: LocalMedia) {
                // Picks the display path: cut but not compressed uses cutPath, any compressed item
                // uses compressPath, and anything else uses the original path; for example,
                // isCut=true with isCompressed=true falls to the second branch and shows
                // compressPath.
                val path = if (media.isCut && !media.isCompressed) {
                    // 裁剪过
                    media.cutPath
                } else if (media.isCompressed || media.isCut && media.isCompressed) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    media.compressPath
                } else {
                    // 原图
                    media.path
                }
                // 1 图片, 2 视频
                if (media.mimeType == 1) {
                    helper.setImageByUrl(R.id.iv_photo, path)
                } else if (media.mimeType == 2) {
                    // Rendering a video item swaps the UI into video mode as a side effect: it
                    // shows the preview layout, hides the grid and stores the original path, not
                    // the display path, for the play button.
                    videoLayout.visibility = View.VISIBLE
                    setImageByUrl(videoImg, path)
                    videoUrl = media.path
                    photos.visibility = View.GONE
                }
                helper.setOnClickListener(R.id.iv_del) {
                    // Removes this item and clears the flag for its media type so the picker will
                    // allow that type again.
                    removeData(helper.position)
                    if (media.mimeType == 1) {
                        alreadyChoosePhoto = false
                    } else if (media.mimeType == 2) {
                        alreadyChooseVideo = false
                    }
                }
            }

            override fun setImageByUrl(imageView: ImageView, url: String) {
                imageView.load(url)
            }

            // Keeps the grid's visibility in step with the data, so an emptied list hides the grid
            // after every refresh.
            override fun notifyDataSetChanged() {
                super.notifyDataSetChanged()
                if (count == 0) {
                    photos.visibility = View.GONE
                } else {
                    photos.visibility = View.VISIBLE
                }
            }
        }
        photos.adapter = photoAdapter

        videoPlay.setOnClickListener {
            if (!videoUrl.isBlank()) {
                playVideo(videoUrl)
            }
        }

        videoDelete.setOnClickListener {
            // Leaves video mode and clears the media list; the following notifyDataSetChanged then
            // sets the grid's visibility from the resulting count.
            photos.visibility = View.VISIBLE
            videoLayout.visibility = View.GONE
            alreadyChooseVideo = false
            photoAdapter.setData(null)
            photoAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEvent() {
        // Turns a quick tap on the horizontal recipient strip into a click on the range row, so
        // tapping the strip opens the people picker. For example, a down at 1000 ms and an up at
        // 1300 ms gives 300 < 500 and clicks, while a slower press does not.
        pushContainer.setOnTouchListener(object : View.OnTouchListener {
            private var time: Long = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    time = System.currentTimeMillis()
                } else if (event.action == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - time < 500) {
                        pushRange.performClick()
                    }
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // normally.
                return false
            }
        })

        pushRange.setOnClickListener {
            // The current recipient ids are joined with the default ", " separator, so ids a and b
            // are passed as "a, b".
            val ids = pushAdapter.data.joinToString { item ->
                item.id
            }
            CirclePushPeopleActivity.start(this, ids)
        }

        pick.setOnClickListener {
            CirclePickDialog.show(supportFragmentManager, photoAdapter.data)
        }

        photos.setOnItemClickListener { _, _, position, _ ->
            val media = photoAdapter.getItem(position)
            // pictureToVideo maps the item's picture type to 1 for images, 2 for video or 3 for
            // audio; any other value is ignored.
            val pictureType = PictureMimeType.pictureToVideo(media.pictureType)
            when (pictureType) {
                1 -> {
                    // 预览图片
                    previewPhotos(position, photoAdapter.data)
                }
                2 -> {
                    // 播放视频
                    playVideo(media.path)
                }
                3 -> {
                    // 播放音频
                    PictureSelector.create(this@CircleAddActivity).externalPictureAudio(media.path)
                }
            }
        }
    }

    /**
     * Filled when a video item is rendered and read by the play button; while it is blank, tapping
     * play does nothing.
     */
    private var videoUrl: String = ""
    /**
     * One bean is reused across send attempts; each send overwrites its fields, and photo sends
     * start imageUrls as a new empty list.
     */
    private val bean = CirclePublishBean()

    // 发送
    private fun send() {
        // A post needs at least one recipient, and then either non-blank text or at least one
        // media item; text alone or media alone is enough.
        if (pushAdapter.itemCount == 0) {
            showToast(R.string.circle_add_publish_empty_toast)
            return
        }
        if (content.isBlank()) {
            if (photoAdapter.count == 0) {
                showToast(R.string.circle_add_content_empty_toast)
                return
            }
        }

        bean.targetIds = pushAdapter.data.map {
            it.id
        }
        bean.articleType = 1
        bean.content = content.text?.toString()
        // The whole post counts as a video when the first media item is a video, because selection
        // never mixes photos with a video.
        bean.isVideo = photoAdapter.getItem(0)?.mimeType == 2
        CommonProgressDialog.show(this, 0L)
        if (photoAdapter.count == 0) {
            // 没有图片或视频
            publishOffSpring()
        } else {
            CommonProgressDialog.setLoadingText(this, "正在上传")
            if (bean.isVideo) {
                // 视频
                val videoUrl = photoAdapter.getItem(0).path!!
                // The video is uploaded from its original path; on success the returned URL goes
                // into the bean before publishing, and on failure the progress dialog is dismissed
                // without publishing.
                QiniuUploadHelper.uploadFile(videoUrl, object : QiniuUploadHelper.IUploadCallBack {
                    override fun onUploadSucceed(imageUrl: String) {
                        bean.videoUrl = imageUrl
                        publishOffSpring()
                    }

                    override fun onUploadFailed() {
                        this@CircleAddActivity.showToast(R.string.circle_add_upload_error_toast)
                        CommonProgressDialog.loadingDismiss(this@CircleAddActivity)
                    }

                    override fun onProgressUpdate(filePath: String, key: String, percent: Double) {

                    }
                })
            } else {
                // 图片
                bean.imageUrls = arrayListOf()
                val count = photoAdapter.count
                if (count == 1) {
                    //需要解析图片信息
                    val options = BitmapFactory.Options()
                    // With inJustDecodeBounds, decodeFile only reads the image's width and height
                    // into options without loading its pixels; these sizes are sent only for a
                    // single-photo post.
                    options.inJustDecodeBounds = true
                    val photoUrl = photoAdapter.getItem(0)!!
                    BitmapFactory.decodeFile(photoUrl.compressPath, options)
                    bean.width = options.outWidth.toFloat()
                    bean.height = options.outHeight.toFloat()
                }

                var curCount = 0
                // Starts one upload per photo. URLs are appended in the order their success
                // callbacks arrive, and curCount counts only successes. With count=3, the first
                // two successes show "正在上传: 1/3" and "2/3", and the third calls publishOffSpring.
                // After a failure the count can no longer reach count, so these callbacks never
                // publish.
                for (i in 0 until count) {
                    val photoUrl = photoAdapter.getItem(i)!!
                    QiniuUploadHelper.uploadFile(photoUrl.compressPath!!, object : QiniuUploadHelper.IUploadCallBack {
                        override fun onUploadSucceed(imageUrl: String) {
                            curCount++
                            bean.imageUrls?.add(imageUrl)
                            if (curCount == count) {
                                publishOffSpring()
                            } else {
                                CommonProgressDialog.setLoadingText(this@CircleAddActivity, "正在上传: $curCount/$count")
                            }
                        }

                        override fun onUploadFailed() {
                            this@CircleAddActivity.showToast(R.string.circle_add_upload_error_toast)
                            CommonProgressDialog.loadingDismiss(this@CircleAddActivity)
                        }

                        override fun onProgressUpdate(filePath: String, key: String, percent: Double) {

                        }

                    })
                }
            }
        }
    }

    private fun publishOffSpring() {
        CommonProgressDialog.setLoadingText(this, "正在上传")
        // The presenter reports success through publishOffSpringSuccess, which closes the dialog
        // and finishes with RESULT_OK.
        presenter.publishOffSpring(bean)
    }

    override fun publishOffSpringSuccess() {
        CommonProgressDialog.loadingDismiss(this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Code 188 carries the media picker's selection, which replaces the media list; the
            // first item's type sets the photo or video flag. Any other OK result is treated as
            // the recipient picker's list in the "data" extra and replaces the recipients.
            when (requestCode) {
                // 图片/视频选择返回
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    photoAdapter.setData(selectList)
                    if (selectList[0].mimeType == 1) {
                        alreadyChoosePhoto = true
                    } else if (selectList[0].mimeType == 2) {
                        alreadyChooseVideo = true
                    }
                }
                else -> {
                    val selectList = data.getSerializableExtra("data") as ArrayList<CirclePushBean>
                    pushAdapter.setNewData(selectList)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 检查是否还能继续选择该类型的媒体, 不能时提示原因
     * @param type 当前选择类型, 1 视频, 2 图片 (as CirclePickDialog passes it)
     */
    fun isContinueChoose(type: Int): Boolean {
        // Type 1 is refused when a photo or a video is already chosen, and type 2 only when a
        // video is chosen; each refusal shows a toast explaining why.
        if (type == 1 && alreadyChoosePhoto) {
            showToast("暂不支持同时上传视频和图片")
            return false
        }
        if (type == 2 && alreadyChooseVideo) {
            showToast("暂不支持同时上传视频和图片")
            return false
        }
        if (type == 1 && alreadyChooseVideo) {
            showToast("添加视频数量已达上限")
            return false
        }
        return true
    }

}
