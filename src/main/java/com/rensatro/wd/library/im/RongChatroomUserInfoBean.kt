package com.rensatro.wd.library.im

/**
 * The chat room's user list as the Rong server answers it.
 */
class RongChatroomUserInfoBean(var code: Int = 0, var total: Int = 0, var users: List<User> = emptyList()) {
    class User(var id: String = "", var time: String = "")
}
