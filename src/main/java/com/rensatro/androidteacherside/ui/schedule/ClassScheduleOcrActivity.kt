/*
 * Shows a swipeable pager of course pictures, one fragment per entry of a JSON list passed in the
 * intent, with a "current/total" counter above it. The first start function launches it from a
 * fragment for a result with show off, and the second starts it plainly from a context with show
 * on. On setup it asks for storage permission and, if granted, initialises text-to-speech, whose
 * finish callbacks are posted on the shared rx bus. Pressing back returns the list, serialised
 * again, as the result, and finishing stops any speech.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.baidu.tts.BaiduTTS
import com.baidu.tts.listener.MessageListener
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.event.ClassScheduleOcrEvent
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.schedule.fragment.ClassScheduleOcrFragment
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

class ClassScheduleOcrActivity(override val contentLayout: Int = R.layout.activity_class_schedule_ocr) : BaseActivity() {

    companion object {
        /**
         * The caller's onActivityResult sees REQUEST_CODE; a null index selects the last entry,
         * e.g. 4 pictures gives 3, while an empty list gives -1.
         */
        fun start(
                fragment: Fragment,
                data: List<CoursePictureBean>,
                index: Int? = null
        ) {
            fragment.startActivityForResult(Intent(fragment.context, ClassScheduleOcrActivity::class.java).apply {
                putExtra(KEY, JSON.toJSONString(data))
                putExtra("index", index ?: data.size - 1)
                putExtra("show", false)
            }, REQUEST_CODE)
        }

        fun start(
                context: Context,
                data: List<CoursePictureBean>,
                index: Int? = null
        ) {
            context.startActivity(Intent(context, ClassScheduleOcrActivity::class.java).apply {
                putExtra(KEY, JSON.toJSONString(data))
                putExtra("index", index ?: data.size - 1)
                putExtra("show", true)
            })
        }

        const val REQUEST_CODE = 3000
        const val KEY = "data"
    }

    private val titleBar: View by bindView(R.id.title_bar)
    private val pagNumber: TextView by bindView(R.id.page_number)
    private val viewPager: ViewPager by bindView(R.id.view_pager)
    private val adapter by lazy { BaseFragmentPagerAdapterV4(this@ClassScheduleOcrActivity, SparseArray()) }
    /**
     * Decoded lazily on first access, so initData touches it before anything else reads it.
     */
    private val data: List<CoursePictureBean>? by lazy { intent.getStringExtra(KEY).run { JSON.parseArray(this, CoursePictureBean::class.java) } }
    private val index by lazy { intent.getIntExtra("index", 0) }
    private val show by lazy { intent.getBooleanExtra("show", false) }

    override val isTitleBar = false

    override fun initData(savedInstanceState: Bundle?) {
        // Later calls use data!!, so the activity closes here rather than building pages without a
        // list.
        if (data == null) {
            finish()
            return
        }
        // Shows "1/N" at once; the listener below updates it when another page is selected.
        setPageNumber(0)
        viewPager.adapter = adapter
        // Each fragment gets its position and the show flag, and is stored under that same
        // position.
        data!!.indices.forEach { adapter.addData(ClassScheduleOcrFragment.getInstance(it, show), it) }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = setPageNumber(position)
        })
        // Keeps every page alive, so swiping never recreates a fragment.
        viewPager.offscreenPageLimit = adapter.count
        viewPager.currentItem = index
        // Kept so onDestroy can dispose the subscription; if permission is refused, only a toast
        // appears and speech is never initialised.
        disposable = RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { if (it) BaiduTTS.init(
                        this,
                        "YOUR_APP_ID",
                        "YOUR_API_KEY",
                        "YOUR_SECRET_KEY",
                        object: MessageListener(){
                            override fun onSpeechFinish(utteranceId: String) {
                                // Each finished utterance id goes to bus subscribers as a
                                // ClassScheduleOcrEvent.
                                Common.rxBus.post(ClassScheduleOcrEvent(utteranceId))
                            }
                        }) else showToast("授权失败，可能无法播放") }
    }

    private var disposable: Disposable? = null

    @SuppressLint("SetTextI18n")
    private fun setPageNumber(position: Int) {
        // Position is zero-based, so position 2 of 5 pages reads "3/5".
        pagNumber.setText("${position + 1}/${data!!.size}")
    }

    fun getBeanList() = data!!

    /**
     * Picture urls in the same order as the list and the pages.
     */
    fun getPictureList() = getBeanList().map { it.url }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        BaiduTTS.stop()
    }

    override fun onBackPressed() {
        // Runs before super so the result is set before the activity closes.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(KEY, JSON.toJSONString(this@ClassScheduleOcrActivity.data)) })
        super.onBackPressed()
    }

}
