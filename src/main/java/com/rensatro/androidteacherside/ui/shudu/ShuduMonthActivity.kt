/*
 * Shows the monthly report web page for a date string. start() stores the date in the intent,
 * load() formats it into the report URL with the user's class id, and finish() stops audio
 * playback before closing.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.wd.library.util.PcmUtil

class ShuduMonthActivity : BaseShuduActivity() {

    companion object {
        fun start(context: Context?, date: String) {
            if (null != context) {
                val intent = Intent(context, ShuduMonthActivity::class.java)
                intent.putExtra("date", date)
                context.startActivity(intent)
            }
        }
    }

    private val date by lazy {
        // Read lazily from the "date" extra and passed unchanged into the URL.
        intent.getStringExtra("date")
    }

    override fun load(host: String, webView: WebView) {
        val url = host + "/monthly-report?class_id=%d&date=%s"
        webView.loadUrl(String.format(url, UserConfig.getUserInfo()?.classId ?: 0, date))
    }

    override fun finish() {
        // Stops PcmUtil playback so that audio does not continue after this screen closes.
        PcmUtil.stopPlay()
        super.finish()
    }

}
