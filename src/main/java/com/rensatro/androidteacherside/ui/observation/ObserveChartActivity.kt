/*
 * Shows a student's observation report as a web page. The start helper puts the student id and
 * name into an intent. initData reads them lazily, sets the title, configures the WebView and
 * loads the report address built from the id. Link clicks stay inside the WebView, and the back
 * key walks the WebView's history before closing the screen.
 */
package com.rensatro.androidteacherside.ui.observation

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
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView

/**
 * 观察统计-图表
 */
class ObserveChartActivity @JvmOverloads constructor(override val contentLayout: Int = R.layout.activity_observe_chart) : BaseActivity() {

    companion object {
        const val STUDENT_ID = "studentId"
        const val STUDENT_NAME = "studentName"
        /**
         * The %d is filled with the student id in initData. Only this address is loaded there.
         */
        private const val DYNAMIC_URL_ONLINE = "https://h5online.app.example/wdsd/#/observe-report?student_id=%d&appType=teach"
        private const val DYNAMIC_URL_TEST = "https://h5test.app.example/wdsd/#/observe-report?student_id=%d&appType=teach"

        fun start(context: Context, studentId: Int, studentName: String) {
            val intent = Intent(context, ObserveChartActivity::class.java)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(STUDENT_NAME, studentName)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is set only in that case.
            if (context !is Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private val webView by bindView<WebView>(R.id.observe_chart_webView)
    private val mStudentName by lazy {
        intent.getStringExtra(STUDENT_NAME)
    }
    private val mStudentId by lazy {
        // A missing extra gives -1, which then goes into the address as student_id=-1.
        intent.getIntExtra(STUDENT_ID, -1)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData(savedInstanceState: Bundle?) {
        title = "${mStudentName}统计数据"
        val websetting = webView.settings
        websetting.useWideViewPort = true
        websetting.loadWithOverviewMode = true
        websetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        websetting.javaScriptEnabled = true //支持js
        // 缓存模式
        websetting.cacheMode = WebSettings.LOAD_NO_CACHE
        websetting.domStorageEnabled = true//重要的配置
        websetting.domStorageEnabled = true  //DOM存储API
        webView.requestFocusFromTouch()//支持获取手势焦点，输入用户名、密码或其他
        // mixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= 21) {
            websetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.webViewClient = object : WebViewClient() {
            //  重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //强制在webview里刷新
                view.loadUrl(url + "#" + System.currentTimeMillis())
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling stops the load on any certificate error. The error is only logged.
                handler?.cancel()
                Common.log.e(error)
            }
        }
        val url = String.format(DYNAMIC_URL_ONLINE, mStudentId)
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back first steps through pages visited inside the WebView. The activity closes normally
        // only when there is no history left.
        if (webView.canGoBack()) {
            webView.goBack()//goBack()表示返回webView的上一页面
            return
        }
        super.onBackPressed()
    }
}
