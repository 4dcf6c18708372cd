/*
 * Forwards incoming instant messages to a typed callback, choosing what to pass by conversation
 * type. In group conversations, each text element goes to the callback as its string, together
 * with the sender id. In one-to-one conversations, each custom element's bytes are parsed as JSON
 * into MyCustomEle and passed on without a sender. System and other conversation types are
 * ignored. The Boolean handed back to the SDK is whatever isIntercept holds when the batch ends.
 */
package com.rensatro.wd.library.tim

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.rensatro.wd.library.Common
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMTextElem

/**
 * isIntercept is a var, so callers can change between batches the value that onNewMessages
 * returns.
 */
class MyTIMMessageListener<T>(var isIntercept: Boolean = false,var newMsgCallback: ReceiveNewTimMsg<T>): TIMMessageListener {
    private val TAG by lazy { "MyTIMMessageListener" }
    /**
     * 收到新消息
     */
    override fun onNewMessages(messages: MutableList<TIMMessage>): Boolean {
        messages.forEach { msg->
            Common.log.i(TAG,"new message------> $msg")
            when(msg.conversation.type){
                TIMConversationType.Group->{
                    //群聊消息
                    for (i in 0 until msg.elementCount) {
                        val element = msg.getElement(i.toInt())
                        //获取当前元素的类型
                        val elementType = element.type

                        if (elementType == TIMElemType.Text) {
                            //文本消息
                            val textMsg = (element as TIMTextElem).text
                            //发消息的发送者
                            val sender = msg.sender
                            // The cast to T is unchecked, so a String reaches the callback here
                            // and the listener's T has to accept one.
                            newMsgCallback.onReceive(textMsg as T,sender)
                        } else if (elementType == TIMElemType.Custom) {
                            //自定义消息
                        }
                    }
                }
                TIMConversationType.C2C->{
                    //单聊消息
                    for (i in 0 until msg.elementCount) {
                        val element = msg.getElement(i.toInt())
                        //获取当前元素的类型
                        val elementType = element.type
                        if (elementType == TIMElemType.Custom) {
                            //自定义消息
                            val data = (element as TIMCustomElem).data
                            // A payload that is not valid JSON for MyCustomEle becomes null, so
                            // that element is logged and skipped instead of the exception escaping
                            // the listener mid-batch.
                            val ele = try {
                                JSON.parseObject(String(data),MyCustomEle::class.java)
                            } catch (e: JSONException) {
                                null
                            }
                            Common.log.e("监听器收到刷新消息 $ele")
                            ele?.let {
                                // No sender is passed here, so senderId arrives as its empty
                                // default.
                                newMsgCallback.onReceive(it as T)
                            }
                        }
                    }
                }
                TIMConversationType.System->{
                    //系统消息
                }else->{
            }
            }
        }
        return isIntercept
    }

    /**
     * 接受刷新消息的回调
     */
    interface ReceiveNewTimMsg<T>{
        /**
         * senderId defaults to empty for paths that have no sender, such as the one-to-one custom
         * messages.
         */
        fun onReceive(msg:T,senderId:String="")
    }
}
