/*
 * Shows one system message to a teacher, opened from a list item, from a notification that
 * supplies only an id, or from a bare URL. initData sets up the WebView and then either renders
 * the item right away and passes it to the presenter's readSystemDynamic call, or just loads the
 * URL extra. The presenter's success callback renders the returned item a second time through the
 * same show path. How a message is displayed depends on its type: an H5 page in the WebView, text
 * with a tappable link, or a picture that opens its link when tapped.
 */
package com.rensatro.androidteacherside.ui.dynamic

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.SystemDynamicListBean
import com.rensatro.androidteacherside.ui.dynamic.presenter.DynamicSystemPresenter
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicSystemView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import java.text.SimpleDateFormat
import java.util.Locale

class SystemDynamicDetailActivity(
    override val contentLayout: Int = R.layout.activity_dynamic_system_detail
) : MvpActivity<DynamicSystemPresenter>(), DynamicSystemView {

    private val dynamicTitle by bindView<TextView>(R.id.dynamic_title)

    private val dynamicTime by bindView<TextView>(R.id.dynamic_time)

    private val dynamicType by bindView<TextView>(R.id.dynamic_type)

    private val dynamicContent by bindView<TextView>(R.id.dynamic_content)

    private val dynamicLink by bindView<TextView>(R.id.dynamic_link)

    private val dynamicImage by bindView<ImageView>(R.id.image)

    val webView by bindView<WebView>(R.id.web)

    /**
     * Null when the activity was started with only a URL, or when the "data" extra is missing or
     * of another type; that null value selects the URL path in initData.
     */
    private val item by lazy {
        intent.getSerializableExtra("data") as? SystemDynamicListBean.Item
    }

    private val url by lazy {
        intent.getStringExtra("url")
    }

    /**
     * Base address that load uses for type 1 messages.
     */
    var host = DYNAMIC_URL_DEMO

    var urls = arrayOf(DYNAMIC_URL_DEMO, DYNAMIC_URL_TEST)

    /**
     * Parses dash-separated year-month-day text; formatTp writes the same date back with slashes.
     * Parsing stops after the date pattern, so any trailing time text is dropped.
     */
    private val formatFrom by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    private val formatTp by lazy { SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()) }

    companion object {

        private const val DYNAMIC_URL_DEMO = "https://h5online.school-app.example/dynamic/#/detail"
        private const val DYNAMIC_URL_TEST = "https://h5test.school-app.example/dynamic/#/detail"

        fun start(
            context: Context,
            item: SystemDynamicListBean.Item
        ) {
            val intent = Intent(context, SystemDynamicDetailActivity::class.java)
            intent.putExtra("data", item)
            context.startActivity(intent)
        }

        fun start(
            context: Context,
            url: String
        ) {
            val intent = Intent(context, SystemDynamicDetailActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * The item carries only its id, so its other fields keep their defaults until the read
         * call answers. FLAG_ACTIVITY_NEW_TASK is required because the context here may not be an
         * Activity.
         */
        fun startFromNotification(
            context: Context,
            id: Int
        ) {
            val intent = Intent(context, SystemDynamicDetailActivity::class.java)
            intent.putExtra("data", SystemDynamicListBean.Item().apply {
                this.id = id
            })
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData(savedInstanceState: Bundle?) {
        title = "消息详情"

        webView.settings.run {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
        }

        webView.requestFocusFromTouch()

        // mixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.settings.mixedContentMode =
            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE // 5.0以上开启混合模式加载

        // Any certificate error cancels that load instead of showing the page.
        webView.webViewClient = SslCheckingWebViewClient()

        // With no item the URL extra is opened; openUrl does nothing if that is also null.
        item?.let {
            show(it)
            presenter.readSystemDynamic(it)
        } ?: openUrl(url)
    }

    /** Shows a message: the one passed from the list, then the one the read call answers with. */
    private fun show(bean: SystemDynamicListBean.Item) = bean.let {
        dynamicTitle.text = it.title
        dynamicTime.text = formatDateTime(it.createDate)
        dynamicType.text = "系统消息"
        // Types other than 1, 2 and 3 show only the title, time and type label.
        when (it.type) {
            1 -> {
                webView.visibility = View.VISIBLE
                load(host, webView)
            }
            2 -> {
                dynamicContent.text = it.content
                if (!it.externalUrl.isNullOrBlank()) {
                    val format = String.format("跳转链接：%s", it.externalUrl)
                    val builder = SpannableStringBuilder(format)
                    // Index 5 is the length of the prefix "跳转链接：", so only the URL is clickable; a
                    // 20-character URL gives a span from 5 to 25.
                    builder.setSpan(
                        LinkClick(it.externalUrl),
                        5,
                        format.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    dynamicLink.movementMethod = LinkMovementMethod.getInstance()
                    dynamicLink.text = builder
                    dynamicLink.visibility = View.VISIBLE
                }
            }
            3 -> {
                // A null picture URL is passed to load as an empty string.
                dynamicImage.load(it.pictureUrl ?: "")
                dynamicImage.setOnClickListener {
                    openUrl(bean.externalUrl)
                }
            }
        }
    }

    // Opens the H5 detail page for the current notice and user
    fun load(host: String, webView: WebView) {
        // item is non-null here because show is reached only from the item path. The %d needs
        // UserConfig.userId to be an integral value, otherwise String.format throws
        // IllegalFormatConversionException.
        val url = String.format(
            "$host?noticeId=%s&userId=%d&noticeType=2",
            item!!.id,
            UserConfig.userId
        )
        webView.loadUrl(url)
    }

    override fun readSystemDynamicSuccess(bean: SystemDynamicListBean.Item) {
        show(bean)
    }

    /**
     * Called from show with the item's createDate.
     */
    private fun formatDateTime(timestamp: String): String {
        // A message opened from its notification carries only its id.
        if (timestamp.isEmpty()) return ""
        // Throws ParseException if the text does not start in the yyyy-MM-dd form.
        val date = formatFrom.parse(timestamp)
        return formatTp.format(date)
    }

    private inner class LinkClick(private val url: String?) : ClickableSpan() {

        override fun onClick(widget: View) {
            openUrl(url)
        }

        /**
         * Draws the link blue and underlined instead of using the theme's link style.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@SystemDynamicDetailActivity, R.color.blue_col)
            ds.isUnderlineText = true
        }
    }

    private fun openUrl(url: String?) {
        // A null URL leaves the WebView hidden and unchanged.
        url ?: return
        webView.visibility = View.VISIBLE
        webView.loadUrl(url)
    }

    private class SslCheckingWebViewClient : WebViewClient() {

        /**
         * Cancelling aborts the page load; the error is only logged and nothing is shown to the
         * user.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
            Common.log.e(error)
        }
    }
}
