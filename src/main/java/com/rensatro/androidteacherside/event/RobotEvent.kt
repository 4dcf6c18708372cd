/*
 * Reports a bind state, with an optional RobotInfoBean defaulting to null.
 */
package com.rensatro.androidteacherside.event

import com.rensatro.androidteacherside.model.RobotInfoBean

data class RobotEvent(val bind: Boolean, val bean: RobotInfoBean? = null)
