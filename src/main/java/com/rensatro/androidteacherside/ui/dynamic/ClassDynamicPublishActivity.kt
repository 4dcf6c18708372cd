/*
 * Builds and sends a class update: the teacher enters a title, writes rich content in a WebView
 * page loaded from the app's assets, and picks recipients shown in a horizontal list. Photos or
 * videos from the picker are uploaded with QiniuUploadHelper, and the returned URL is inserted
 * into the editor through the page's addHtml function. Publishing reads the editor HTML through
 * getContent, fills the shared publishBean and passes it to the presenter. The recipient and
 * picker screens report back through onActivityResult, which refills the list or starts an upload.
 */
package com.rensatro.androidteacherside.ui.dynamic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.androidteacherside.model.ClassDynamicPublishBean
import com.rensatro.androidteacherside.ui.circle.CirclePushPeopleActivity
import com.rensatro.androidteacherside.ui.dynamic.dialog.DynamicPickDialog
import com.rensatro.androidteacherside.ui.dynamic.presenter.DynamicPresenter
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.showToast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * @desc : 班级动态发送界面
 */

class ClassDynamicPublishActivity(override val contentLayout: Int = R.layout.activity_class_dynamic_publish) : MvpActivity<DynamicPresenter>(), DynamicView {
    companion object {
        /**
         * The calling fragment gets this code back in its own onActivityResult, and
         * publishDynamicSuccess returns RESULT_OK with it.
         */
        const val requestCode = 200
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, ClassDynamicPublishActivity::class.java), requestCode)
        }
    }

    private val pushContainer by bindView<RecyclerView>(R.id.rv_push_container)
    internal val titleEdit by bindView<EditText>(R.id.ed_title)
    internal val webView by bindView<WebView>(R.id.web_publish)
    private val pushRange by bindView<View>(R.id.ll_push_range)
    private val pick by bindView<View>(R.id.fl_pick)
    private lateinit var pushAdapter: BaseRcQuickAdapter<CirclePushBean>
    /**
     * A single instance is reused, so a publish attempt that fails validation leaves earlier title
     * and targetIds in place until the next attempt overwrites them.
     */
    private val publishBean = ClassDynamicPublishBean()

    /**
     * Runs after the layout is set, so each setup step depends on the bound views already
     * existing.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_dynamic_publish_title)
        setRightTextListener(R.string.class_dynamic_publish_action) { publish() }
        setPublishRangeInit()
        setWebInit()
        initEvent()
    }

    private fun setPublishRangeInit() {
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        pushContainer.layoutManager = manager
        // Each item shows only nameStr, and the adapter's data list is what publish reads for
        // targetIds.
        pushAdapter = object : BaseRcQuickAdapter<CirclePushBean>(R.layout.recycle_item_circle_add_push) {
            override fun convert(helper: BaseRcViewHolder, item: CirclePushBean) {
                helper.setText(R.id.tv_name, item.nameStr)
            }
        }
        pushContainer.adapter = pushAdapter
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebInit() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // The editor page must define addHtml and getContent, because both are called by name
        // later.
        webView.loadUrl("file:///android_asset/rich_text/textbox.html")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEvent() {
        pushContainer.setOnTouchListener(object : View.OnTouchListener {
            // Holds the press time between ACTION_DOWN and ACTION_UP for this one listener.
            var time: Long = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                //按下后500毫秒内抬起视为点击而非滚动，触发推送范围选择
                    0 -> time = System.currentTimeMillis()
                    // For example, a press at 1000 ms released at 1300 ms is under 500 ms and
                    // opens the recipient picker, while a 700 ms drag does not.
                    MotionEvent.ACTION_UP -> if ((System.currentTimeMillis() - time) < 500) pushRange.performClick()
                }
                // Returning false lets the RecyclerView still handle the touch, so the list keeps
                // scrolling normally.
                return false
            }
        })
        pushRange.setOnClickListener {
            // Blocks repeat launches until onActivityResult sets canClick back to true.
            if (canClick) {
                canClick = false
                // Uses the default ", " separator, so ids "3" and "7" are sent as "3, 7".
                val ids = pushAdapter.data.joinToString { it.id }
                CirclePushPeopleActivity.start(this, ids)
            }
        }
        pick.setOnClickListener { DynamicPickDialog.show(supportFragmentManager) }
    }

    var canClick = true

    private fun uploadMedia(localMedia: LocalMedia) {
        CommonProgressDialog.show(this, 0L)
        CommonProgressDialog.setLoadingText(this, "正在上传...")
        // Type 1 takes the compressed file if there is one, otherwise the cropped file, and every
        // other type uploads the original path.
        val compressPath: String = when (localMedia.mimeType) {
            // 图片
            1 -> {
                if (localMedia.isCompressed) localMedia.compressPath else localMedia.cutPath
            }
            else -> {
                localMedia.path
            }
        }
        QiniuUploadHelper.uploadFile(compressPath, object : QiniuUploadHelper.IUploadCallBack {
            override fun onUploadSucceed(imageUrl: String) {
                titleEdit.requestFocus()
                // The markup is wrapped in single quotes so it is passed as a JavaScript string
                // literal, and an unknown type inserts nothing.
                val inner: String = when (localMedia.mimeType) {
                    // 图片
                    1 -> "'<img src=$imageUrl?imageMogr2/auto-orient height=220 style=\"display:block;margin:4px auto;\" /><br/>'"
                    // 视频
                    2 -> "'<video src=$imageUrl width=\"100%\" controls></video><br/>'"
                    else -> ""
                }
                // The progress dialog closes only after the script has run, not as soon as the
                // upload finishes.
                webView.evaluateJavascript("javascript:addHtml($inner)", object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        CommonProgressDialog.loadingDismiss(this@ClassDynamicPublishActivity)
                    }
                })
            }

            override fun onUploadFailed() {
                CommonProgressDialog.loadingDismiss(this@ClassDynamicPublishActivity)
                showToast("封面上传失败，请重试！")
            }

            override fun onProgressUpdate(filePath: String, key: String, percent: Double) {
                // The percent goes from 0 to 1, so 0.456 is shown as 45%.
                CommonProgressDialog.setLoadingText(this@ClassDynamicPublishActivity, "正在上传: ${(percent * 100).toInt()}%")
            }
        })
    }

    /**
     * Checks run in this order: title, then recipients, then body text. The body check is
     * asynchronous, so the presenter is called from the JavaScript callback.
     */
    private fun publish() {
        if (titleEdit.isBlank()) {
            showToast("请输入标题")
            return
        }
        if (pushAdapter.itemCount == 0) {
            showToast("请选择推送人")
            return
        }
        publishBean.title = titleEdit.text.toString()
        val data = pushAdapter.data
        publishBean.targetIds = data.map { it.id }
        // evaluateJavascript returns a JSON-encoded result, so a string comes back wrapped in
        // double quotes.
        webView.evaluateJavascript("javascript:getContent()", object : ValueCallback<String> {
            override fun onReceiveValue(value: String) {
                publishBean.content = value
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    // For example, "\"<p>hi</p>\"" becomes <p>hi</p>, and an empty editor's "\"\""
                    // becomes an empty string, which the blank check below rejects.
                    val substring = value.substring(1, value.length - 1)
                    publishBean.content = substring
                }
                // Removes this escaped newline-and-tabs sequence the page can include, and also
                // strips the surrounding quotes.
                if (value.contains("\\n\\t\\t\\t")) {
                    publishBean.content = value.removeSurrounding("\"").replace("\\n\\t\\t\\t", "")
                }
                if (publishBean.content.isNullOrBlank()) {
                    showToast("请输入正文")
                    return
                }
                presenter.publishDynamic(publishBean)
            }
        })
    }

    /**
     * Sends RESULT_OK to the fragment that started this screen, then closes.
     */
    override fun publishDynamicSuccess() {
        showToast("发送班级动态成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 图片/视频选择结果
            if (requestCode == 188) {
                // Uploads only the first selected item, so only one file is inserted per
                // selection.
                val selectList = PictureSelector.obtainMultipleResult(data)
                uploadMedia(selectList[0])
            } else {
                // Every other successful result is treated as the recipient list under the "data"
                // key, replacing the current list and unlocking the picker button.
                val arrayList = data.getSerializableExtra("data") as ArrayList<CirclePushBean>
                pushAdapter.setNewData(arrayList)
                canClick = true
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 100) {
            // If the picker is cancelled, this unlocks the button again so another tap can reopen
            // it.
            canClick = true
        }
        // Called last so the base activity and any fragments still receive every result.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
