/*
 * On gaining focus, attaches a listener to the activity's advice edit text so that any later edit
 * marks the advice as teacher-changed and sets suggestion_type to 1.
 */
package com.rensatro.androidteacherside.ui.observation

import android.view.View
import com.rensatro.wd.library.util.setOnTextChangedListener

/**
 * description：获取反馈焦点监听
 */
internal class AdviceFocusListener(val activity: ObserveHistoryDetailActivity) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            //获得焦点
            activity.adviceEdittext.setOnTextChangedListener { _, _, _, _ ->
                activity.adviceChangeByTeacher = true
                activity.bean.suggestion_type = 1
            }
        }
    }

}
