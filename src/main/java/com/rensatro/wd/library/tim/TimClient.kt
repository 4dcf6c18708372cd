/*
 * Wraps the Tencent IM SDK in one singleton that logs in, sends and receives commands and
 * chat-room text, and manages groups. init must run first: it starts the SDK in the main process
 * and binds a TIMUserConfig whose status listeners post ForceOfflineEvent on Common.rxBus, the
 * same event that login and send failures post. Every user and group id built here gets an
 * environment prefix from mOnline before it reaches the SDK. Commands travel as JSON of
 * MyCustomEle inside custom elements and chat-room messages as text elements. The addMsgListener
 * overloads decode both and keep their listeners in msgListeners until removeAllMsgListener
 * detaches them.
 */
package com.rensatro.wd.library.tim

import android.content.Context
import android.os.Environment
import com.alibaba.fastjson.JSON
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.util.showToast
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMGroupMemberInfo
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupMemberResult
import com.tencent.imsdk.session.SessionWrapper

object TimClient {

    /**
     * Resolves lazily to the simple class name of this object and tags every log line written
     * here.
     */
    private val TAG by lazy { this.javaClass.simpleName }

    /**
     * 区分环境
     */
    private val mOnline: Boolean by lazy { true }

    // 腾讯云 IM 的 SDKAppID
    private const val sdkAppId = 0
    /**
     * Only init assigns and uses it; a second init builds and binds a new config.
     */
    private lateinit var timUserConifg: TIMUserConfig //IM SDK 配置以及回调类
    /**
     * Holds the listeners registered through both addMsgListener overloads so removeAllMsgListener
     * can detach them; listeners from addMsgListenerFromSystem are not stored here.
     */
    private var msgListeners: MutableList<TIMMessageListener> = ArrayList()

    /**
     * Holds the prefixed id of the latest group touched by creatChatRoom, dismissChatRoom or
     * deleteMember; each of them writes it before using it, so no call depends on an earlier
     * value.
     */
    private lateinit var groupId: String
    private var groupIdForParent: String? = null

    /**
     * 初始化imsdk
     * @context 上下文
     */
    fun init(context: Context) {
        //init IM SDK before any ops with SDK
        if (SessionWrapper.isMainProcess(context.applicationContext)) {
            // Log printing is enabled and written under the rensatro folder of external storage.
            val config = TIMSdkConfig(sdkAppId)
                    .enableLogPrint(true)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().path + "/rensatro/")
            // The SDK is initialised only in the main process, but the user config below is built
            // and bound in every process.
            TIMManager.getInstance().init(context.applicationContext, config)
        }

        //下面设置一些回调事件
        timUserConifg = TIMUserConfig()
                .setUserStatusListener(object : TIMUserStatusListener {
                    // Both status callbacks post ForceOfflineEvent on the bus: 1 for expired
                    // credentials and 0 when another login displaces this one; login and
                    // sendCmdMessage post 2 and 3 for their own failures.
                    override fun onUserSigExpired() {
                        //票据过期，需要重新登录
                        Common.log.i(TAG, "onUserSigExpired")
                        Common.rxBus.post(ForceOfflineEvent(1))
                    }

                    override fun onForceOffline() {
                        //被其他人登录
                        Common.log.i(TAG, "onForceOffline")
                        Common.rxBus.post(ForceOfflineEvent(0))
                    }
                })
                .setConnectionListener(object : TIMConnListener {
                    // Connection, group-tip and refresh events are only logged; nothing else
                    // reacts to them.
                    override fun onConnected() {
                        Common.log.i(TAG, "onConnected")
                    }

                    override fun onDisconnected(code: Int, desc: String) {
                        Common.log.i(TAG, "onDisconnected")
                    }

                    override fun onWifiNeedAuth(name: String) {
                        Common.log.i(TAG, "onWifiNeedAuth")
                    }
                })
                .setGroupEventListener(TIMGroupEventListener { elem ->
                    Common.log.i(TAG, "onGroupTipsEvent, type: " + elem.tipsType)
                })
                .setRefreshListener(object : TIMRefreshListener {
                    override fun onRefresh() {
                        Common.log.i(TAG, "onRefresh")
                    }

                    override fun onRefreshConversation(conversations: List<TIMConversation>) {
                        Common.log.i(TAG, "onRefreshConversation, conversation size: " + conversations.size)
                    }
                })
        // Storage is disabled and read receipts are enabled before setUserConfig, so both are part
        // of the config the SDK receives.
        timUserConifg.disableStorage()
        timUserConifg.enableReadReceipt(true)
        //将用户配置与通讯管理器进行绑定
        TIMManager.getInstance().setUserConfig(timUserConifg)


        //添加全局群监听：用户踢人事件
        timUserConifg.setGroupEventListener(object : TIMGroupEventListener {
            // This listener is set on the config object that is already bound, and it logs each
            // tip type at error level.
            override fun onGroupTipsEvent(ele: TIMGroupTipsElem?) {
                Common.log.e(TAG, "GroupEventListener: " + ele?.tipsType)
            }
        })
    }

    /**
     * 登录
     * @id 用户id
     * @userSig 用户登录凭证
     * @loginResult 登录结果，这里处理UI刷新
     */
    fun login(id: String, userSig: String, loginResult: LoginResult? = null) {
        // With mOnline fixed to true the prefix is always "online", so id "42" logs in as
        // "online42"; every other id built in this object follows the same rule.
        val identifier = "${if (mOnline) "online" else "test"}$id"
        //identifier为用户名，userSig 为用户登录凭证
        TIMManager.getInstance().login(
                identifier,
                userSig,
                object : TIMCallBack {
                    // Code 6208 posts ForceOfflineEvent(3) without a toast, and any other code
                    // shows a toast and posts ForceOfflineEvent(2); loginResult is called only on
                    // success.
                    override fun onError(code: Int, desc: String) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Common.log.e(TAG, "login failed. code: $code errmsg: $desc")
                        if (code == 6208) {
                            Common.rxBus.post(ForceOfflineEvent(3))
                        } else {//登录超时，请重新登录
                            showToast(Common.application, "登录超时，请重新登录：$code")
                            Common.rxBus.post(ForceOfflineEvent(2))
                        }
                    }

                    override fun onSuccess() {
                        Common.log.i(TAG, "login succ")
                        // The bus event goes out before loginResult, so bus subscribers hear of
                        // the login first.
                        Common.rxBus.post(IMLoginSucc())
                        loginResult?.loginSuccess()
                    }
                })
    }


    /**
     * 清除当前用户身份
     */
    fun loginout() {
        // Logout results are only logged, so callers get no signal either way.
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                Common.log.e(TAG, "logout failed. code: $code errmsg: $desc")
            }

            override fun onSuccess() {
                Common.log.e(TAG, "logout succ")
            }
        })
    }

    /**
     * 更新im用户信息
     * @userId 用户id
     * @name 用户昵称
     * @avatar 用户头像
     */
    fun refreshUser(userId: String, name: String, avatar: String, callback: RefreshUserInfoResult? = null) {
        //用户资料信息，每一个”键“即为一个字段
        //Tag_Profile_IM_Nick，用户昵称
        //Tag_Profile_IM_Image，用户头像
        //Tag_Profile_Custom_UserId 这里为用户系统的uid
        val userInfoHashMap = HashMap<String, Any>()
        // The three keys map the app's uid, nickname and avatar onto profile fields in a single
        // modifySelfProfile call.
        userInfoHashMap["Tag_Profile_Custom_UserId"] = userId
        userInfoHashMap["Tag_Profile_IM_Nick"] = name
        userInfoHashMap["Tag_Profile_IM_Image"] = avatar
        // callback fires only on success; a failure is logged and the caller hears nothing.
        TIMFriendshipManager.getInstance().modifySelfProfile(userInfoHashMap, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                Common.log.e(TAG, "modifySelfProfile failed: $code desc$desc")
            }

            override fun onSuccess() {
                Common.log.i(TAG, "modifySelfProfile success")
                callback?.onSuccess()
            }
        })
    }

    /**
     * 发送自定义类型消息
     * @target 统一内部目标用户
     * @cmd cmd
     * @data 消息内容 可不填
     */
    fun sendCmdMessage(target: String, cmd: String, data: String = "", callback: SendMessageCallback? = null, controlRobot: Boolean = false) {
        //目标id没有环境前缀时补上前缀
        var targetId = target
        // The match is case-insensitive and can occur anywhere in the string: "42" becomes
        // "online42", while "online42" or "Test7" pass through unchanged.
        if (!target.contains("test", true) && !target.contains("online", true)) {
            targetId = "${if (mOnline) "online" else "test"}$target"
        }
        //创建 一条消息
        val message = TIMMessage()

        //添加自定义内容
        val elem = TIMCustomElem()

        // The custom-element branches of addMsgListener and addMsgListenerFromSystem parse this
        // JSON back with the same class, so its fields must match on both ends.
        val msgCmd = JSON.toJSONString(MyCustomEle(cmd, data))
        elem.data = msgCmd.toByteArray(Charsets.UTF_8)

        //将elem添加到消息
        if (message.addElement(elem) != 0) {
            // Returning here skips the send and never calls callback, so a caller waiting on it
            // gets neither onSuccess nor onError.
            Common.log.e(TAG, "addElement failed")
            return
        }

        //获取为目标用户创建的会话发送消息
        TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                targetId) //会话对方用户帐号
                //发送消息
                .sendMessage(message, object : TIMValueCallBack<TIMMessage> {//发送消息回调
                    override fun onError(code: Int, desc: String?) { //发送消息失败
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Common.log.e(TAG, "send message failed. code: $code , errmsg: $desc")
                        // For robot control, only codes 6014 and 9506 show a toast, and 6014 also
                        // forces the user offline; every other code is only logged. The callback
                        // is told about every failure.
                        callback?.onError()
                        if (controlRobot) { // 本地流程控制
                            when (code) {
                                6014 -> {
                                    showToast(Common.application, "IM断开，请重新登录：$code")
                                    Common.rxBus.post(ForceOfflineEvent(2))
                                }
                                9506 -> {
                                    showToast(Common.application, "请避免频繁控制微豆哦")
                                }
                            }
                        } else {
                            // Outside robot control, every failure code shows a toast with the
                            // code.
                            showToast(Common.application, "IM发送消息失败： $code")
                        }
                    }

                    override fun onSuccess(timMessage: TIMMessage?) { //发送消息成功
                        Common.log.e(TAG, "SendMsg ok")
                        callback?.onSuccess()
                    }
                })
    }

    /**
     * Sends data as a plain text element to the prefixed group; the Group branch of the generic
     * addMsgListener hands that text to its callback along with the sender id.
     */
    fun sendChatRoomMsg(groupId: String, desc: String, data: String, callback: SendMessageCallback) {
        val identifier = "${if (mOnline) "online" else "test"}$groupId"
        val message = TIMMessage()
        //添加文本内容
        val elem = TIMTextElem()
        elem.text = data
        //将elem添加到消息
        if (message.addElement(elem) != 0) {
            // As in sendCmdMessage, an addElement failure returns without calling callback.
            Common.log.e(TAG, "addElement failed")
            return
        }
        TIMManager.getInstance().getConversation(
                TIMConversationType.Group,
                identifier)//群ID
                .sendMessage(message, object : TIMValueCallBack<TIMMessage> {
                    override fun onError(code: Int, desc: String?) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Common.log.e(TAG, "send message failed. code: $code , errmsg: $desc")
                        callback.onError()
                    }

                    override fun onSuccess(data: TIMMessage?) {
                        Common.log.e(TAG, "SendMsg ok")
                        callback.onSuccess()
                    }
                })
    }

    /**
     * 加群
     */
    fun joinChatRoom(classId: String, callback: TIMCallBack) {
        val identifier = "${if (mOnline) "online" else "test"}$classId"
        // The prefixed class id is used as the group id, and "some reason" is passed as the join
        // reason; the caller's callback receives the SDK result directly.
        TIMGroupManager.getInstance().applyJoinGroup(identifier, "some reason", callback)
    }

    fun quitChatRoom(classId: String, callback: TIMCallBack) {
        val identifier = "${if (mOnline) "online" else "test"}$classId"
        TIMGroupManager.getInstance().quitGroup(identifier, callback)
    }

    /**
     * 创建即时通信聊天室
     * @groupId 班级id
     * @callback 创建结果
     * @newMsgCallback 新消息回调 别忘了注销！！！
     */
    fun <T> creatChatRoom(groupId: String, callback: TIMValueCallBack<String>, newMsgCallback: ReceiveNewTimMsg<T>) {
        // The group id gets the environment prefix, but the group name passed below is the raw
        // groupId, so for "7" the name is "7" and the id is "online7".
        this.groupId = "${if (mOnline) "online" else "test"}$groupId"

        // 创建聊天室的参数设置
        val createGroupParam = TIMGroupManager.CreateGroupParam("ChatRoom", groupId)
        createGroupParam.introduction = "直播课堂"
        createGroupParam.notification  = "欢迎来到宝宝课堂"
        createGroupParam.groupId = this.groupId
        // Creation is asynchronous and its result goes only to callback; the message listener is
        // added right after, whether or not creation later succeeds.
        TIMGroupManager.getInstance().createGroup(createGroupParam, callback)

        // Listeners added through this generic overload are stored in msgListeners, so
        // removeAllMsgListener detaches them.
        addMsgListener(newMsgCallback)
    }

    /**
     * 消息监听
     * @newMsgCallback 如果这个是队列，考虑消息片段的情况
     */
    fun <T> addMsgListener(newMsgCallback: MyTIMMessageListener.ReceiveNewTimMsg<MyCustomEle>) {
        //新消息监听器
        val listener = MyTIMMessageListener(true, newMsgCallback)
        // Wraps the callback in MyTIMMessageListener with true as its first argument; this
        // overload does not use T.
        TIMManager.getInstance().addMessageListener(listener)
        this.msgListeners.add(listener)
    }

    /**
     * 消息监听
     * @newMsgCallback 如果这个是队列，考虑消息片段的情况
     */
    fun <T> addMsgListener(newMsgCallback: ReceiveNewTimMsg<T>) {
        //新消息监听器
        val listener = object : TIMMessageListener {
            // Decodes each message in the batch by conversation type: custom elements from
            // one-to-one chats become MyCustomEle, and text elements from groups become String
            // with the sender id; other element types are skipped.
            override fun onNewMessages(msgs: MutableList<TIMMessage>): Boolean {
                msgs.forEachIndexed { _, timMessage ->
                    Common.log.i(TAG, "new message------> $timMessage")

                    if (timMessage.conversation.type == TIMConversationType.C2C) {
                        // A message can carry several elements, so each index is walked and each
                        // matching element is delivered on its own.
                        for (i in 0 until timMessage.elementCount) {
                            val elem = timMessage.getElement(i.toInt())

                            //获取当前元素的类型
                            val elemType = elem.type
                            if (elemType == TIMElemType.Custom) {
                                val cusEle = elem as TIMCustomElem
                                val data = cusEle.data// 获取数据
                                val result = String(data, Charsets.UTF_8)
                                // Each custom element is parsed separately, and a null parse
                                // result is dropped rather than delivered.
                                val ele = JSON.parseObject(result, MyCustomEle::class.java)
                                Common.log.e("监听器收到刷新消息 $ele")
                                if (ele != null) { // 更新班级基础信息
                                    // The cast to T is unchecked under erasure, so a callback
                                    // whose T is not MyCustomEle fails only where it uses the
                                    // value; one-to-one deliveries leave senderId at its ""
                                    // default.
                                    newMsgCallback.onReceive(ele as T)
                                }
                            }
                        }

                    } else if (timMessage.conversation.type == TIMConversationType.Group) {
                        for (i in 0 until timMessage.elementCount) {
                            val elem = timMessage.getElement(i.toInt())
                            //获取当前元素的类型
                            val elemType = elem.type
                            if (elemType == TIMElemType.Text) {
                                // Group text arrives as a String cast to T, so a listener meant
                                // for chat rooms needs T = String; here senderId is filled from
                                // the message.
                                newMsgCallback.onReceive((elem as TIMTextElem).text as T, timMessage.sender)
                            }
                        }
                    }
                }
                // Under the SDK's listener contract, returning true stops this batch from being
                // passed on to further listeners; addMsgListenerFromSystem returns false instead.
                return true
            }
        }
        // Registered with the SDK and tracked in msgListeners, so removeAllMsgListener can detach
        // it later.
        TIMManager.getInstance().addMessageListener(listener)
        this.msgListeners.add(listener)
    }

    /**
     * 消息监听-仅监听我们自己的系统通知
     * @newMsgCallback 如果这个是队列，考虑消息片段的情况
     * @return the listener, which the caller hands to removeMsgListener when it goes away
     */
    fun addMsgListenerFromSystem(newMsgCallback: ReceiveNewTimMsg<MyCustomEle>): TIMMessageListener {
        //新消息监听器
        val listener = object : TIMMessageListener {
            // Handles only custom elements from one-to-one chats, parsed as MyCustomEle the same
            // way as in addMsgListener; group messages are ignored here.
            override fun onNewMessages(msgs: MutableList<TIMMessage>): Boolean {
                msgs.forEachIndexed { _, timMessage ->
                    Common.log.i(TAG, "new message from our system------> $timMessage")

                    if (timMessage.conversation.type == TIMConversationType.C2C) {
                        for (i in 0 until timMessage.elementCount) {
                            val elem = timMessage.getElement(i.toInt())

                            //获取当前元素的类型
                            val elemType = elem.type
                            if (elemType == TIMElemType.Custom) {
                                val cusEle = elem as TIMCustomElem
                                val data = cusEle.data// 获取数据
                                val result = String(data, Charsets.UTF_8)
                                val ele = JSON.parseObject(result, MyCustomEle::class.java)
                                if (ele != null) { // 更新班级基础信息
                                    newMsgCallback.onReceive(ele)
                                }
                            }
                        }
                    }
                }
                // Returning false lets the batch continue on to other registered listeners.
                return false
            }
        }
        TIMManager.getInstance().addMessageListener(listener)
        // This listener is not added to msgListeners, so removeAllMsgListener leaves it in place;
        // only removeMsgListener, given this return value, detaches it.
        return listener
    }

    /**
     * Works for any listener, including ones held in msgListeners, but does not remove them from
     * that list.
     */
    fun removeMsgListener(listener: TIMMessageListener) = TIMManager.getInstance().removeMessageListener(listener)

    /**
     * 无论是自定义的回调类还是这里的临时回调类都要销毁
     */
    fun removeAllMsgListener() {
        // Removes the listeners from the SDK and empties the list.
        this.msgListeners.forEachIndexed { _, timMessageListener ->
            TIMManager.getInstance().removeMessageListener(timMessageListener)
        }
        // Clearing after the loop keeps the list from holding listeners the SDK no longer has, so
        // a repeated call finds nothing to remove.
        this.msgListeners.clear()
    }

    /**
     * 获取用户资料
     */
    fun getSenderUserInfo(users: List<String>, callback: TIMValueCallBack<List<TIMUserProfile>>) {
        // Forwards straight to the SDK with the caller's callback; the ids are passed as given,
        // without the environment prefix.
        TIMFriendshipManager.getInstance().getUsersProfile(users, true, callback)
    }

    /**
     * 解散聊天室
     */
    fun dismissChatRoom(groupId: String) {
        // The outcome is only logged, so callers cannot learn whether the group was deleted.
        this.groupId = "${if (mOnline) "online" else "test"}$groupId"
        TIMGroupManager.getInstance().deleteGroup(this.groupId, object:TIMCallBack {
            override fun onError(code: Int, desc: String) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Common.log.e(TAG, "dismiss tim chatroom failed. code: $code errmsg: $desc")
            }
            override fun onSuccess() {
                Common.log.i(TAG, "dismiss tim chatroom succ")
            }
        })
    }

    /**
     * 获取群成员列表
     */
    fun getChatRoomMembers(classId: String, callback: TIMValueCallBack<List<TIMGroupMemberInfo>>) {
        val identifier = "${if (mOnline) "online" else "test"}$classId"
        TIMGroupManager.getInstance().getGroupMembers(identifier, callback)
    }

    /**
     * 删除群成员
     */
    fun deleteMember(classId: String, users : MutableList<String>) {
        this.groupId = "${if (mOnline) "online" else "test"}$classId"
        ArrayList<String>().add("test500377")
        // users are passed as given with no prefix added, while the group id gets one; each user's
        // outcome comes back in results.
        val deleteMember = TIMGroupManager.DeleteMemberParam(this.groupId, users)
                .setReason("some reason")
        TIMGroupManager.getInstance().deleteGroupMember(deleteMember, object :TIMValueCallBack<List<TIMGroupMemberResult>> {
            override fun onError(code: Int, desc: String) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Common.log.e(TAG, "deleteGroupMember onErr. code: $code errmsg: $desc")
            }

            // A success call can still hold per-user failures, and each result is only logged.
            override fun onSuccess(results: List<TIMGroupMemberResult>) {
                //参数results中会返回请求的各个用户对应的错误码和错误信息
                for (t in results) {
                    Common.log.e(TAG, "result: ${t.result} user: ${t.user}")
                }
            }
        })
    }

    //IM登录结果回调接口
    interface LoginResult {
        fun loginSuccess()
    }

    //用户资料更新结果回调接口
    interface RefreshUserInfoResult {
        fun onSuccess()
    }

    /**
     * senderId defaults to "", which one-to-one command deliveries keep; group text sets it to the
     * message sender.
     */
    interface ReceiveNewTimMsg<T> {
        fun onReceive(msg: T, senderId: String = "")
    }


    /**
     * Neither method takes arguments, so callers learn of success or failure but not the code;
     * only sendCmdMessage's toasts show the code.
     */
    interface SendMessageCallback {
        fun onSuccess()
        fun onError()
    }
}
