/*
 * Screen that shows the user agreement page in a `WebView`. It is opened through `start`, sets its
 * title, and loads a fixed page once `BaseActivity` calls `initData`.
 */
package com.rensatro.wd.library.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView

/**
 * Because the only constructor parameter has a default, Kotlin also emits the no-argument
 * constructor the framework uses to instantiate the activity.
 */
class AgreementActivity(override val contentLayout: Int = R.layout.activity_agreement) : BaseActivity() {

    private val web by bindView<WebView>(R.id.wv_content)

    override fun initData(savedInstanceState: Bundle?) {

        setTitle(R.string.user_agreement)

        // The page is loaded with the `WebView`'s default settings.
        web.loadUrl(URL)

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setting(webView: WebView) {
        val settings = webView.settings
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 支持内容重新布局
    }

    companion object {

        private const val URL = "https://app.example/privacy/"

        /**
         * The caller's activity stays on the back stack, so pressing back returns to it.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, AgreementActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
