/*
 * Shows one notice's H5 detail page in a WebView. The URL is built from a host, the notice id
 * passed in the launching intent, and the signed-in user's id. initData sets up the WebView and
 * loads the starting host. load() can be called again with another host, as UrlChooserClick does
 * through the internal host, urls and webView members.
 */
package com.rensatro.androidteacherside.ui.dynamic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.dynamic.presenter.DynamicPresenter
import com.rensatro.androidteacherside.ui.dynamic.view.DynamicView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView

class DynamicDetailActivity(override val contentLayout: Int = R.layout.activity_dynamic_detail) : MvpActivity<DynamicPresenter>(), DynamicView {

    internal val webView: WebView by bindView(R.id.web_view)

    /**
     * Starts on the online host and is reassigned when another entry from urls is picked.
     */
    internal var host: String = DYNAMIC_URL_DEMO

    internal var urls: Array<String> = arrayOf(DYNAMIC_URL_DEMO, DYNAMIC_URL_TEST)

    /**
     * Read lazily, on first use in load(). If the intent has no id extra this is null, and %s then
     * formats it as the text null.
     */
    private val noticeId: String? by lazy { intent.getStringExtra("id") }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.dynamic_detail)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // LOAD_NO_CACHE sends every load to the network, so a reload after a host change does not
        // come from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        webView.requestFocusFromTouch()

        // mixedContentMode exists only from API 21, hence the version check. Compatibility mode
        // lets the HTTPS page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webViewClient = object : WebViewClient() {
            // Any certificate error cancels the load instead of going ahead, and the error is only
            // logged.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
                Common.log.e(error)
            }
        }
        load(host, webView)
    }

    /**
     * Works from its parameters, not the fields, so the caller supplies the host and view to load
     * into.
     */
    internal fun load(host: String, webView: WebView) {
        // The host comes in through the template and the rest through format. For example, id "42"
        // and user 7 give host + "?noticeId=42&userId=7&noticeType=1".
        val url = String.format("$host?noticeId=%s&userId=%d&noticeType=1", noticeId, UserConfig.userId).also { Common.log.e(it) }
        webView.loadUrl(url)
    }

    companion object {
        private const val DYNAMIC_URL_DEMO = "https://h5online.school-app.example/dynamic/#/detail"
        private const val DYNAMIC_URL_TEST = "https://h5test.school-app.example/dynamic/#/detail"

        fun start(activity: Activity, id: String) {
            val intent = Intent(activity, DynamicDetailActivity::class.java)
            intent.putExtra("id", id)
            activity.startActivity(intent)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because a Context that is not an Activity cannot start
         * an activity without it.
         */
        fun startFromNotification(context: Context, id: String) {
            val intent = Intent(context, DynamicDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
