/*
 * Opens the class's weekly report in a WebView for a date passed in by start, with the host
 * supplied by the base class's load call. The audio playback is stopped before the screen closes.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.wd.library.util.PcmUtil

class ShuduWeekActivity:BaseShuduActivity() {

    companion object{
        fun start(context:Context?,date:String){
            context?.apply {
                val intent = Intent(this, ShuduWeekActivity::class.java)
                intent.putExtra("date",date)
                startActivity(intent)
            }
        }
    }

    private val date by lazy { intent.getStringExtra("date") }

    override fun load(host:String,webView: WebView) {
        // A class id of 0 is used when no user info is available.
        webView.loadUrl(String.format("$host/weekly-report?class_id=%d&date=%s",UserConfig.getUserInfo()?.classId ?:0,date))
    }

    override fun finish() {
        PcmUtil.stopPlay()
        super.finish()
    }
}
