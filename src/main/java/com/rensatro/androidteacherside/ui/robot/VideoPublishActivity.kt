/*
 * Lets a user edit a saved video's title, push targets and voice setting, then save it, publish it
 * or delete it. A fragment opens it through start, passing the item as a serializable extra that
 * the lazy item property reads back. initData fills the form from that item. Save and publish copy
 * the form back into the same item before calling the presenter. The presenter's success callbacks
 * set the item's state and return it with a TYPE value as the activity result.
 */
package com.rensatro.androidteacherside.ui.robot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.robot.presenter.VideoCollectionPresenter
import com.rensatro.androidteacherside.ui.robot.view.VideoCollectionView
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.playVideo
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.util.dp2px
import java.io.Serializable

class VideoPublishActivity(override val contentLayout: Int = R.layout.activity_video_publish) : MvpActivity<VideoCollectionPresenter>(), VideoCollectionView, View.OnClickListener {

    companion object {
        const val KEY = "VIDEO_ITEM"
        const val TYPE_KEY = "VIDEO_TYPE_KEY_ITEM"
        const val requestCode = 100

        /**
         * The caller's fragment receives the result in its own onActivityResult under requestCode,
         * reading the item from KEY and the action from TYPE_KEY.
         */
        fun start(fragment: Fragment, item: VideoCollectionBean.Item) {
            val intent = Intent(fragment.context, VideoPublishActivity::class.java)
            intent.putExtra(KEY, item)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private val play: View by bindView(R.id.iv_play)
    private val video: View by bindView(R.id.fl_video_layout)
    private val cover: ImageView by bindView(R.id.iv_cover)
    private val titleEdit: EditText by bindView(R.id.et_title)
    private val pushRange: TextView by bindView(R.id.tv_push_range)
    private val voice: Switch by bindView(R.id.s_voice)
    private val save: View by bindView(R.id.btn_save)
    private val publish: View by bindView(R.id.btn_publish)
    /**
     * Casting to a non-null type throws if the extra is missing, so the activity must be opened
     * through start. This one object is edited in place and handed back in the result.
     */
    private val item by lazy {
        intent.getSerializableExtra(KEY) as VideoCollectionBean.Item
    }

    /**
     * Target ids are parsed from a comma list and written back with joinToString, whose separator
     * is ", ". For example, "a, b" splits and trims to [a, b], which joins again as "a, b".
     */
    private var pushList: List<String> = ArrayList()

    enum class TYPE {
        UPDATE, DELETE, PUBLISH
    }

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.video_publish_title)
        rightText!!.setText(R.string.video_publish_action)
        rightText!!.setTextColor(ContextCompat.getColor(this, R.color.hint_col))
        rightText!!.compoundDrawablePadding = dp2px(4f)
        rightText!!.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.main_video_collection_del), null, null, null)
        with(item) {
            when {
                // The check is true when coverUrl is null or blank, and then videoUrl, or photo if
                // that is null, is loaded instead.
                coverUrl?.isBlank() != false -> cover.load(videoUrl ?: photo)
                else -> cover.load(coverUrl!!, true, R.mipmap.main_video_collection_ing)
            }
            titleEdit.setText(title)
            titleEdit.setSelection(titleEdit.length())
            pushList = targetIds.split(",").map { it.trim() }.filter { !it.isBlank() }
            // A null videoVoice counts as off.
            voice.isChecked = videoVoice == true
        }
        rightText!!.setOnClickListener(this)
        // For state 2 the play icon is hidden and the video area gets no click listener, so
        // playback is unavailable.
        if (item.state == 2) {
            play.visibility = View.GONE
        } else {
            video.setOnClickListener(this)
        }
        pushRange.setOnClickListener(this)
        save.setOnClickListener(this)
        publish.setOnClickListener(this)
        titleEdit.setOnTextChangedListener { _, _, _, _ ->
            enablePublish()
        }
        enablePublish()
    }

    private fun enablePublish() {
        // Publish is enabled only with a non-blank title, at least one target and a state other
        // than 2. It is rechecked on every title edit and after targets are picked.
        publish.isEnabled = !titleEdit.isBlank() && pushList.isNotEmpty() && item.state != 2
    }

    override fun onClick(v: View) {
        when (v) {
            // The delete request is sent only when the confirmation dialog returns true.
            rightText -> CommonDialog.show(this, "确定删除？") {
                if (it) {
                    presenter.deleteVideo(item.id)
                }
            }
            // Nothing happens when the item has no video URL.
            video -> item.videoUrl?.let { playVideo(it, "/weidou/collection", UserConfig.getUserInfo()?.schoolName ?: "") }
            pushRange -> CirclePushPeopleActivity.start(this, pushList.joinToString(), true)
            save -> send(0)
            publish -> send(1)
        }
    }

    /**
     * status 0 saves and 1 publishes. The presenter passes the same value back to
     * publishLiveSuccess.
     */
    private fun send(status: Int) {
        item.title = titleEdit.text.toString()
        item.targetIds = pushList.joinToString()
        item.videoVoice = voice.isChecked
        presenter.publishLive(item, status)
    }

    override fun deleteLiveSuccess() {
        showToast("删除成功")
        finish(TYPE.DELETE)
    }

    override fun publishLiveSuccess(status: Int) {
        // Any status other than 0 or 1 shows nothing and leaves the screen open.
        when (status) {
            0 -> {
                showToast("保存成功")
                item.state = 0
                finish(TYPE.UPDATE)
            }
            1 -> {
                showToast("发布成功")
                item.state = 1
                finish(TYPE.PUBLISH)
            }
        }
    }

    private fun finish(type: TYPE) {
        val intent = Intent()
        intent.putExtra(KEY, item)
        intent.putExtra(TYPE_KEY, type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Any OK result that carries data replaces the whole target list with the ids of the
            // returned beans, whatever the request code.
            pushList = (data.getSerializableExtra("data") as ArrayList<CirclePushBean>).map { it.id }
            enablePublish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
