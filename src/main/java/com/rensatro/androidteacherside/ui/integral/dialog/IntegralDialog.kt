/*
 * Shows a dialog that announces a change in the teacher's score, with the total change on top and
 * a list of score items below. The companion show creates the dialog, prepares its presenter and
 * passes the type, activity and dialog to the presenter's request. The result comes back through
 * getTeacherIntegralToastSuccess, which stores the bean in the dialog's arguments, shows it and
 * schedules its dismissal. onViewCreated then reads that bean back to fill the views.
 */
package com.rensatro.androidteacherside.ui.integral.dialog

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.IntegralBean
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.mvp.MvpDialogFragment
import com.rensatro.wd.library.util.bindView

/**
 * 积分变动提示
 */
class IntegralDialog : MvpDialogFragment<IntegralPresenter>(), IntegralVie {

    override val contentLayout = R.layout.dialog_integral

    private val score: TextView by bindView(R.id.score)

    private val recycler: RecyclerView by bindView(R.id.recycler)

    /**
     * Reading this throws if arguments is null, so it is only touched after the arguments check in
     * onViewCreated.
     */
    private val data: IntegralBean by lazy {
        arguments!!.getSerializable("bean") as IntegralBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the user close the dialog before the timed dismissal runs.
        this.isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)//引入自定义样式
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            score.text = data.changeScore.toString()

            val adapter = object : BaseRcQuickAdapter<IntegralBean.Item>(R.layout.recycle_item_integral_dialog) {
                override fun convert(helper: BaseRcViewHolder, item: IntegralBean.Item) {
                    helper.setText(R.id.title, item.scoreName)
                    helper.setText(R.id.score, item.totalScore)

                    // Only when the list holds a single row is its score view passed to setGone
                    // and its title centred horizontally.
                    if (itemCount==1){
                        helper.setGone(R.id.score,false)
                        val title = helper.getView<TextView>(R.id.title)
                        title.gravity= Gravity.CENTER_HORIZONTAL
                    }
                }
            }
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.adapter = adapter
            adapter.setNewData(data.list)
        }
    }

    override fun getTeacherIntegralToastSuccess(bean: IntegralBean?,activity: AppCompatActivity, dialog: IntegralDialog) {
        // A null bean or a changeScore of 0 shows nothing; a changeScore of 5 shows the dialog
        // with "5" as its score text.
        if (bean!=null&&bean.changeScore!=0){
            val bundle= Bundle()
            bundle.putSerializable("bean",bean)
            dialog.arguments=bundle
            if (activity.supportFragmentManager!=null){
                dialog.show(activity.supportFragmentManager,"dialog")
                // Closes the dialog after 3000 ms; the isAdded check skips a dialog the user
                // already closed.
                Handler().postDelayed({ if (dialog.isAdded) dialog.dismissAllowingStateLoss() },3000)
            }
        }
    }

    companion object{
        /**
         * initPresenter must run before presenter is used.
         */
        fun show(activity: AppCompatActivity, type:String){
            val dialog= IntegralDialog()
            dialog.initPresenter()
            dialog.presenter.getTeacherIntegralToast(type, activity, dialog)
        }
    }
}
