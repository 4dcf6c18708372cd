/*
 * Base screen for the report pages. initData turns on JavaScript and DOM storage in the web view,
 * turns off its cache, and exposes an "android" object whose playPcm and stopPcm calls forward to
 * PcmUtil. It then calls the subclass's load with the online base address, so each subclass
 * decides only which page under that address to open.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.PcmUtil
import com.rensatro.wd.library.util.bindView

/**
 * 数读报告页：日/周/月报告都是同一个 H5 页面，子类只拼接各自的地址。
 * The page plays its voice (PCM) through the "android" bridge; subclasses stop it in finish.
 */
abstract class BaseShuduActivity(override val contentLayout: Int = R.layout.activity_dynamic_detail) : BaseActivity() {

    internal val webView: WebView by bindView(R.id.web_view)

    /**
     * Loads the report page of [host] into [webView].
     */
    abstract fun load(host: String, webView: WebView)

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initData(savedInstanceState: Bundle?) {
        setTitle("数读")
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // LOAD_NO_CACHE makes each visit fetch the report from the network rather than from the
        // cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun playPcm(url: String) = PcmUtil.play(url)

            @JavascriptInterface
            fun stopPcm() = PcmUtil.stopPlay()
        }, "android")
        load(SHUDU_URL_ONLINE, webView)
    }

    companion object {
        private const val SHUDU_URL_ONLINE = "https://h5online.app.example/wdsd/#"
    }
}
