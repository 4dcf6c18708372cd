/*
 * Shows a read-only screen of a title and a detail text from the caller: start packs both strings
 * into intent extras, and initData copies them, read lazily from those extras, into two text
 * views.
 */
package com.rensatro.androidteacherside.ui.observation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView

class ObserveRecordEditInfoActivity(override val contentLayout: Int = R.layout.activity_observe_record_edit_info) : MvpActivity<ObservationPresenter>(), ObservationView {

    companion object {
        const val TITLE = "title"
        const val INFO = "info"
        const val TYPE = "type"
        /**
         * Launch through this method so the extras use the TITLE and INFO keys that the lazy
         * fields read back.
         */
        fun start(context: Context, title: String, info: String) {
            val intent = Intent(context, ObserveRecordEditInfoActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(INFO, info)
            context.startActivity(intent)
        }
    }


    /**
     * Lazy delays reading the extra until initData first uses it, after the activity has its
     * intent; a missing extra yields null.
     */
    private val mTitle by lazy { intent.getStringExtra(TITLE) }

    private val mDetailInfo by lazy { intent.getStringExtra(INFO) }

    private val tvTitle: TextView by bindView(R.id.act_observe_info_domain_title)

    private val tvDetailInfo: TextView by bindView(R.id.act_observe_info_detail_info)

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The screen title stays fixed; the passed-in title goes to tvTitle instead.
        setTitle("说明")
        tvTitle.text = mTitle
        tvDetailInfo.text = mDetailInfo


    }


}
