/*
 * Sets the screen title from the "title" query parameter of the intent's data URI, falling back to
 * a default when the parameter is absent.
 */
package com.rensatro.androidteacherside.ui.chat

import android.net.Uri
import android.os.Bundle

import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.ui.base.BaseActivity

class ConversationActivity(override val contentLayout: Int = R.layout.activity_conversation) : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {
        val uri: Uri? = intent.data
        uri?.let {
            title = uri?.getQueryParameter("title") ?: "会话界面"
        }
    }

}
