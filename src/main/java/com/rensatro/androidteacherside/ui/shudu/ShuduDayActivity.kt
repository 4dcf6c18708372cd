/*
 * Opens the daily report web page for one item. start() puts the serializable item into the
 * intent, and load() builds the report URL from the host, the stored user's class id and the
 * item's date.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.ShuduDayBean
import com.rensatro.wd.library.util.Handler_Time

class ShuduDayActivity : BaseShuduActivity() {

    companion object {
        fun start(context: Context?, item: ShuduDayBean.Item) {
            if (null != context) {
                val intent = Intent(context, ShuduDayActivity::class.java)
                intent.putExtra("data", item)
                context.startActivity(intent)
            }
        }
    }

    private val item by lazy {
        // Start this screen through start(), which supplies the "data" extra; if the extra is
        // absent, the cast to a non-null item fails.
        intent.getSerializableExtra("data") as ShuduDayBean.Item
    }

    override fun load(host: String, webView: WebView) {
        val url = host + "/daily-report?class_id=%d&date=%s"
        // The class id falls back to 0 when no user info is stored, and the date is formatted as
        // yyyymmdd by Handler_Time.
        webView.loadUrl(String.format(url, UserConfig.getUserInfo()?.classId ?: 0, Handler_Time.getInstance(item.date).yyyymmdd))
    }

}
