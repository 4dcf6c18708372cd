/*
 * Shows one course picture from the hosting RobotMediaImageActivity's beanList, picked by the
 * "index" argument that getInstance stores. On first visibility it loads the image, name and
 * read-only text. It wires a voice button that calls RobotCollectionActivity.setCurrentItem before
 * showing a playing indicator and calling the activity's onPlay. A tap on the image opens a photo
 * preview. Each time the fragment becomes visible it resets the voice and playing views and
 * requests the guide that highlights the voice button.
 */
package com.rensatro.androidteacherside.ui.robot.fragment

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.RobotMediaImageActivity
import com.rensatro.wd.library.ui.base.BaseFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.previewPhotos
import com.luck.picture.lib.entity.LocalMedia

class RobotMediaImageFragment : BaseFragment() {

    companion object {
        fun getInstance(index: Int): RobotMediaImageFragment {
            val fragment = RobotMediaImageFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val contentLayout: Int = R.layout.fragment_class_schedule_ocr
    private val scroll: ScrollView by bindView(R.id.scroll)
    private val image: ImageView by bindView(R.id.image)
    private val voice: ImageView by bindView(R.id.voice)
    internal val playing: View by bindView(R.id.playing)
    private val layout: View by bindView(R.id.content_layout)
    private val hint: TextView by bindView(R.id.content_hint)
    private val content: EditText by bindView(R.id.content)
    private val empty: View by bindView(R.id.empty)
    /**
     * Falls back to 0 when no arguments are set; the lazy read happens after getInstance has
     * attached the bundle.
     */
    private val index: Int by lazy { arguments?.getInt("index") ?: 0 }
    /**
     * Requires the host to be RobotMediaImageActivity and index to be within its beanList.
     */
    internal val bean: CoursePictureBean by lazy { (activity as RobotMediaImageActivity).beanList[index] }


    override fun onFragmentFirstVisible() {
        image.load(bean.url)
        content.setText(bean.content)
        scroll.smoothScrollBy(0, 0)
        hint.text = bean.name
        content.isEnabled = false
        // The empty placeholder is only ever shown here, never hidden again.
        if (bean.content.isNullOrBlank()) {
            empty.visibility = View.VISIBLE
        }
        voice.setOnClickListener {
            // The UI switches and onPlay runs only when setCurrentItem returns true.
            if (RobotCollectionActivity.setCurrentItem(bean)) {
                voice.visibility = View.GONE
                playing.visibility = View.VISIBLE
                // The indicator hides after 3000 ms, but voice stays GONE until the next
                // visibility change resets it.
                Handler().postDelayed({ playing.visibility = View.GONE }, 3_000)
                (activity as RobotMediaImageActivity).onPlay()
            }
        }
        image.setOnClickListener {
            val url = bean.url
            // Previews a single-item list at position 0, with the url as both path and
            // compressPath.
            previewPhotos(0, listOf(LocalMedia().apply {
                compressPath = "$url"
                path = url
            }))
        }
        // Called directly so the first display also resets the views and shows the guide.
        onFragmentVisibleChange(true)
    }

    private fun showGuide() {
        // The label is the class name, so setShowCounts(1) applies to this fragment class as a
        // whole.
        NewbieGuide.with(this)
                .setLabel(javaClass.name)
                .setShowCounts(1)//控制次数
                .alwaysShow(false)//总是显示，调试时可以打开
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(voice, HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.guide_robot_media_image, R.id.guide_btn)
                        .setEverywhereCancelable(false))
                .show()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            voice.visibility = View.VISIBLE
            playing.visibility = View.GONE
            showGuide()
        }
    }
}
