package com.tencent.imsdk

import com.alibaba.fastjson.JSON
import com.rensatro.wd.library.tim.MyCustomEle

/** Another IM user at the other end of the IM stand-in (a parent's phone, the server's system account): joins a chat room, messages this device. */
class ImPeer(private val id: String, private val nick: String) {
    private val none = object : TIMCallBack {
        override fun onError(code: Int, desc: String?) {}
        override fun onSuccess() {}
    }

    /** Joins [group] under the peer's nick name; false while the group does not exist. */
    fun join(group: String): Boolean {
        val im = TIMManager.getInstance()
        val device = im.loginUser
        im.login(id, "sig", none)
        TIMFriendshipManager.getInstance().modifySelfProfile(hashMapOf<String, Any>("Tag_Profile_IM_Nick" to nick), none)
        TIMGroupManager.getInstance().applyJoinGroup(group, "", none)
        im.login(device, "sig", none)
        return TIMGroupManager.getInstance().memberCode(group, id) == 0
    }

    /** Says [text] in the chat room [group]. */
    fun say(group: String, text: String) = send(TIMConversationType.Group, group, TIMTextElem().apply { this.text = text })

    /** Sends the custom command [title] to [user], as the parent app and the server do. */
    fun command(user: String, title: String) =
        send(TIMConversationType.C2C, user, TIMCustomElem().apply { data = JSON.toJSONString(MyCustomEle(title, "")).toByteArray() })

    private fun send(type: TIMConversationType, peer: String, elem: TIMElem) {
        val msg = TIMMessage()
        msg.addElement(elem)
        msg.conversation = TIMConversation(type, peer)
        msg.sender = id
        TIMManager.getInstance().deliver(msg)
    }
}
