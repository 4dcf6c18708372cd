/*
 * Marks the teacher's advice as edited: once the advice field on the fragment gains focus, a
 * text-change listener is installed that sets adviceChangeByTeacher and sets the bean's
 * suggestion_type to 1 on any change.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.view.View

import com.rensatro.wd.library.util.setOnTextChangedListener

/**
 * Function:老师需要填写建议和方式方法的焦点事件监听
 */
class AdviceEditFocusListener(val fragment: ObserveHealthEditSubFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            //获取焦点
            //编辑输入框的内容变化监听
            fragment.adviceEdittext.setOnTextChangedListener { s, _, _, _ -> //编辑内容有变更的状态
                fragment.adviceChangeByTeacher = (true)
                fragment.bean.suggestion_type = 1
            }
        }
    }
}
