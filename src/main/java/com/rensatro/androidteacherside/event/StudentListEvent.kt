/*
 * Carries a StudentListBean.Item, with update defaulting to false, to subscribers.
 */
package com.rensatro.androidteacherside.event

import com.rensatro.androidteacherside.model.StudentListBean

data class StudentListEvent(val bean: StudentListBean.Item, val update: Boolean = false)
