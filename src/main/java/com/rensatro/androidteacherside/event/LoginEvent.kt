/*
 * Carries the user, which may be null, to login event subscribers.
 */
package com.rensatro.androidteacherside.event

import com.rensatro.androidteacherside.model.UserBean

class LoginEvent(val user: UserBean?)
