/*
 * Shows one student's monthly observation overview. The start helper packs the name, photo and id
 * into the Intent, and lazy properties read them back on first use. initData fills the header,
 * wires the history, chart and record buttons, and attaches the list adapter. onResume asks the
 * presenter for the month's overview each time the screen comes back to the front. The success
 * callback refills the list and sets goToRecord, which the record button checks before opening the
 * editor.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveStudentMonthOverviewBean
import com.rensatro.androidteacherside.ui.observation.adapter.ObserveStudentOverviewAdapter
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.showToast

/**
 * 观察本月概览页面
 */
class ObserveStudentOverviewActivity(
    override val contentLayout: Int = R.layout.activity_observe_student_overview
) : MvpActivity<ObservationPresenter>(), ObservationView {

    companion object {

        /**
         * Intent extra keys, shared by start and the lazy readers below, so both sides must use
         * the same names.
         */
        const val STUDENT_NAME = "studentName"
        const val STUDENT_PHOTO = "studentPhoto"
        const val STUDENT_ID = "studentId"

        /** 类型 1=健康领域 2=语言领域 3=社会领域 4=科学领域 5=艺术领域 */
        const val TYPE_LANGUAGE = 2
        /**
         * Only TYPE_HEALTH is used in this screen, as the area the record editor opens with.
         */
        const val TYPE_HEALTH = 1
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5

        /**
         * Any Activity can open this screen with these three values, without building the Intent
         * itself.
         */
        fun start(context: Activity, studentName: String, studentPhoto: String, studentId: Int) {
            val intent = Intent(context, ObserveStudentOverviewActivity::class.java)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(STUDENT_PHOTO, studentPhoto)
            intent.putExtra(STUDENT_ID, studentId)
            context.startActivity(intent)
        }
    }

    private var data: ObserveStudentMonthOverviewBean? = null

    private val mStudentName by lazy { intent.getStringExtra(STUDENT_NAME) }

    private val mStudentPhoto by lazy { intent.getStringExtra(STUDENT_PHOTO) }

    /**
     * Falls back to -1 when the extra is missing, and that -1 is passed unchanged to the presenter
     * and the other screens.
     */
    private val mStudentId by lazy { intent.getIntExtra(STUDENT_ID, -1) }


    private val avatar by bindView<ImageView>(R.id.act_observe_student_overview_avatar)
    private val tvStudentName by bindView<TextView>(R.id.act_observe_student_overview_student_name)
    private val tvToHistoty by bindView<TextView>(R.id.act_observe_student_overview_history_record)
    private val tvToChat by bindView<TextView>(R.id.act_observe_student_overview_history_statistical_chat)
    private val tvToEdit by bindView<TextView>(R.id.act_observe_student_overview_to_record)
    private val recycle by bindView<RecyclerView>(R.id.act_observe_student_overview_recycler)

    private val mAdapter: ObserveStudentOverviewAdapter by lazy { ObserveStudentOverviewAdapter() }

    // 是否可以跳转到记录编辑界面（本月有观察目标项时为 true）
    private var goToRecord = true


    override fun initData(savedInstanceState: Bundle?) {
        // If the name extra is missing, Kotlin's nullable string concatenation gives a title of
        // "null本月概览".
        title = mStudentName + "本月概览"

        // A missing photo path becomes an empty string, with default_avatar passed as the default
        // image.
        avatar.load(mStudentPhoto ?: "", true, R.mipmap.default_avatar)
        tvStudentName.text = mStudentName

        // 事件
        tvToHistoty.setOnClickListener {
            ObserveHistoryActivity.start(this, mStudentName, mStudentId)
        }
        tvToChat.setOnClickListener {
            ObserveChartActivity.start(this, mStudentId, mStudentName)
        }
        tvToEdit.setOnClickListener {
            // goToRecord starts as true, so before the first response arrives the button still
            // opens the editor.
            if (goToRecord) {
                ObserveRecordEditActivity.start(this, TYPE_HEALTH, mStudentName, mStudentId)
            } else {
                showToast("园长未选择观察报告目标项")
            }
        }

        recycle.layoutManager = LinearLayoutManager(this)
        recycle.adapter = mAdapter
        recycle.isNestedScrollingEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in initData reloads the overview whenever the user returns
        // from the editor, history or chart screens.
        presenter.getObserveStudentMonthOverview(mStudentId)
    }

    override fun getObserveStudentMonthOverviewSucc(bean: ObserveStudentMonthOverviewBean) {
        // The adapter's data is replaced by the new list, not appended to it.
        mAdapter.setNewData(bean.list)
        // Follows the latest refresh, so the record button is blocked only while the month has no
        // main items.
        goToRecord = bean.mainItemCount != 0
    }
}
