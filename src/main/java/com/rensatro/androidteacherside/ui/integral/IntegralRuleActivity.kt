/*
 * Lists the points scoring rules in a RecyclerView. initData sets up and attaches the adapter
 * before calling presenter.getIntegralScoreRule(). The presenter's reply through
 * getIntegralScoreRuleSuccess then replaces the adapter's data. The adapter field is lateinit, so
 * that callback relies on initData having run first.
 */
package com.rensatro.androidteacherside.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.IntegralRuleBean
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView

class IntegralRuleActivity(override val contentLayout: Int = R.layout.activity_integral_rule) : MvpActivity<IntegralPresenter>(), IntegralVie {

    private val recycler: RecyclerView by bindView(R.id.integral_rule_recycle)
    private lateinit var adapter: BaseRcQuickAdapter<IntegralRuleBean.Item>

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.integral_rule_title)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = object : BaseRcQuickAdapter<IntegralRuleBean.Item>(R.layout.recycle_item_integral_rule) {
            override fun convert(helper: BaseRcViewHolder, item: IntegralRuleBean.Item) {
                // A row's title is the sort value, a dot, then the title; for example, sort 2 and
                // title A give "2.A".
                helper.setText(R.id.integral_rule_title, "${item.sort}.${item.title}")
                helper.setText(R.id.integral_rule_content, item.content)
            }
        }
        recycler.adapter = adapter
        presenter.getIntegralScoreRule()
    }

    override fun getIntegralScoreRuleSuccess(data: IntegralRuleBean?) {
        // A null bean makes the safe call yield null, and that null is handed to setNewData as is.
        adapter.setNewData(data?.list)
    }

    companion object {
        /**
         * Opened with plain startActivity, so no result comes back, unlike IntegralActivity.start.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, IntegralRuleActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
