/*
 * Shows the robot operating instructions as a vertical list of title and content rows. initData
 * sets up the list, its spacing and the adapter, then asks the presenter for the instructions. The
 * presenter reports back through getOperationInfoSuccess, which fills the adapter. The adapter
 * must exist before the request is made, because that callback writes into it.
 */
package com.rensatro.androidteacherside.ui.robot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.RobotOperationBean
import com.rensatro.androidteacherside.ui.robot.presenter.RobotPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px

/**
 * 机器人操作说明
 * @property recycle RecyclerView
 * @property mAdapter BaseRcQuickAdapter<RobotOperationBean.Item>
 * @property getContentLayout Int
 * @constructor
 */
class RobotOperationInfoActivity(
    override val contentLayout: Int = R.layout.activity_robot_operation_info
) : MvpActivity<RobotPresenter>(), RobotView {

    private val recycle by bindView<RecyclerView>(R.id.recycle)

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.robot_setting_operation_title)
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.addItemDecoration(object : UniversalItemDecoration(true) {
            // Converted to pixels once when the decoration is created, not on every offset query.
            private val margin = dp2px(8f)
            // Every position gets the same offset: an 8dp bottom gap painted transparent, so only
            // empty space shows between rows.
            override fun getItemOffsets(position: Int): Decoration {
                val decoration = ColorDecoration()
                decoration.bottom = margin
                decoration.decorationColor = ContextCompat.getColor(this@RobotOperationInfoActivity, R.color.transparent)
                return decoration
            }
        })
        mAdapter = object : BaseRcQuickAdapter<RobotOperationBean.Item>(R.layout.recycle_item_robot_operation_info) {
            override fun convert(helper: BaseRcViewHolder, item: RobotOperationBean.Item) {
                helper.setText(R.id.title, item.title)
                helper.setText(R.id.stateFirst, item.content)
            }
        }
        recycle.adapter = mAdapter

        // Issued last, after mAdapter is assigned, since the success callback uses it.
        presenter.getRobotOperation()
    }

    /**
     * 获取 机器人操作说明 成功
     * @param data RobotOperationBean?
     */
    override fun getOperationInfoSuccess(data: RobotOperationBean?) {
        // A null response leaves the list as it was; otherwise its list replaces all rows.
        data?.let { mAdapter.setNewData(it.list) }
    }

    /**
     * Declared lateinit, so reading it before initData assigns it throws.
     */
    private lateinit var mAdapter: BaseRcQuickAdapter<RobotOperationBean.Item>

    companion object {
        /**
         * 启动
         * @param activity Activity
         */
        fun start(activity: Activity) {
            // Sends no extras, because nothing in this screen reads the intent.
            activity.startActivity(Intent(activity, RobotOperationInfoActivity::class.java))
        }
    }
}
