/*
 * Screen that opens a document address in a WebView. start passes the name and the URL as extras;
 * initData reads them back, sets the title and loads the page.
 */
package com.rensatro.wd.library.ui.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView

/**
 * Shows a document (text, PDF...) from its address in a web view, titled with its name.
 */
class OfficeActivity(override val contentLayout: Int = R.layout.activity_agreement) : BaseActivity() {

    /**
     * Looked up lazily, so the view is found on first use in initData, after the content layout is
     * set.
     */
    private val web by bindView<WebView>(R.id.wv_content)

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty string, leaving the title blank.
        setTitle(intent.getStringExtra("name") ?: "")
        // Turns on the WebView's zoom, so wide pages can be zoomed.
        web.settings.builtInZoomControls = true
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun start(context: Context, name: String, url: String) {
            // These extra keys must match the ones initData reads.
            context.startActivity(Intent(context, OfficeActivity::class.java)
                    .putExtra("name", name).putExtra("url", url))
        }
    }
}
