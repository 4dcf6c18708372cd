/*
 * Shows a full-width chat input at the bottom of the screen and sends its text to the class chat
 * room when Enter is released. The companion show builds the popup. While the popup is being
 * constructed, it adds a global layout listener to the activity's decor view. That listener infers
 * keyboard visibility from how much of the window is hidden beyond the navigation bar. When the
 * keyboard goes away the popup dismisses itself, dismissing removes the listener, and a successful
 * send also closes the popup and hands the message to the fragment.
 */
package com.rensatro.androidteacherside.ui.main.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.main.fragment.video.VideoLiveFragment
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.tim.ImMsgWraper
import com.rensatro.wd.library.tim.TimClient
import com.rensatro.wd.library.util.openSoftKeyboard

/**
 * Only show can construct it; the popup's content view is the EditText itself.
 */
class LiveEditPopupWindow private constructor(editText: EditText) : PopupWindow(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var keyIsShow = false
    /**
     * Both lateinit fields are assigned by controlKeyboardLayout during init, so dismiss can read
     * them on any constructed instance.
     */
    private lateinit var decorView: View
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    init {
        isFocusable = true // 获取焦点
        isOutsideTouchable = false
        // 设置背景颜色
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置popwindow内容为输入法的时候，不至于让输入法遮挡
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The cast requires an Activity context; show inflates from the anchor view's context, so
        // that context must be an Activity or construction throws.
        val activity = editText.context as Activity
        val window = activity.window.decorView
        controlKeyboardLayout(activity, window, object : OnKybdsChangeListener {
            override fun onKeyBoardShow(height: Int) {
                keyIsShow = true
            }

            override fun onKeyBoardHide(height: Int) {
                // Hiding the keyboard also closes the popup, and the dismiss call removes this
                // listener while it is still being dispatched.
                dismiss()
                keyIsShow = false
            }
        })
    }

    private fun controlKeyboardLayout(activity: Activity, root: View, listener: OnKybdsChangeListener) {
        decorView = root
        root.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // index is 0 while the keyboard counts as hidden and 1 while shown, so each
                    // callback fires once per transition rather than on every layout pass.
                    private var index = 0
                    override fun onGlobalLayout() {
                        val r = Rect()
                        //r will be populated with the coordinates of your view that area still visible.
                        activity.window.decorView.getWindowVisibleDisplayFrame(r)
                        // Example: a 2340 px root whose visible frame ends at 1400 hides 940 px;
                        // with a 140 px navigation bar, 940 > 140 counts as shown, while 140 alone
                        // does not.
                        val rootInvisibleHeight = activity.window.decorView.rootView.height - r.bottom
                        // If the navigation bar lookup throws, the exception is only printed and
                        // index keeps its value, so that pass reports nothing.
                        try {
                            if (rootInvisibleHeight > getNavigationBarHeight(activity)) {
                                if (0 == index) {
                                    listener.onKeyBoardShow(rootInvisibleHeight)
                                }
                                index = 1
                            } else if (1 == index) {
                                listener.onKeyBoardHide(rootInvisibleHeight)
                                index = 0
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.also { layoutListener = it })
    }

    // The decor view outlives the popup, so the keyboard watch ends with it.
    override fun dismiss() {
        super.dismiss()
        decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    // Height of the system navigation bar: real display height minus usable display height
    @Throws(Exception::class)
    private fun getNavigationBarHeight(activity: Activity): Int {
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        val extraHeight: Int

        // getRealMetrics is reached through reflection and gives the full physical height, while
        // getMetrics below gives the usable height, for example 2340 - 2200 = 140.
        val c = Class.forName("android.view.Display")
        val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
        method.invoke(display, outMetrics)

        val realHeight = outMetrics.heightPixels
        // outMetrics is reused, so heightPixels is overwritten only after the real height has been
        // saved.
        activity.windowManager.defaultDisplay.getMetrics(outMetrics)
        val sumHeight = realHeight - outMetrics.heightPixels
        extraHeight = sumHeight

        return extraHeight
    }

    private interface OnKybdsChangeListener {
        fun onKeyBoardHide(height: Int)

        fun onKeyBoardShow(height: Int)
    }

    companion object {
        fun show(view: View, fragment: VideoLiveFragment, listener: PopupWindow.OnDismissListener) {
            // The layout's root view must itself be an EditText or this cast fails.
            val editText = LayoutInflater.from(view.context).inflate(R.layout.pop_live_chat, null) as EditText
            editText.isFocusableInTouchMode = true
            val pop = LiveEditPopupWindow(editText)
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0)
            // Focus and the keyboard are requested 200 ms after the popup is shown.
            Handler().postDelayed({
                editText.requestFocus()
                openSoftKeyboard(editText)
            }, 200)
            // The caller's listener runs on every dismissal: when the keyboard hides, when a send
            // succeeds, or on any other dismiss.
            pop.setOnDismissListener(listener)
            editText.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Only ACTION_UP sends, so one Enter press sends once rather than on both
                        // down and up.
                        if (event.action == KeyEvent.ACTION_UP) {
                            //发送消息
                            val msg = editText.text.toString().trim { it <= ' ' }
                            if (!TextUtils.isEmpty(msg)) {
                                // The field is cleared before the result arrives, so after an
                                // error the text is gone and the popup stays open.
                                editText.text.clear()
                                //发送消息
                                TimClient.sendChatRoomMsg(UserConfig.getUserInfo()?.classId.toString(), "来自老师", msg, object : TimClient.SendMessageCallback {
                                    override fun onSuccess() {
                                        pop.dismiss()
                                        // The message reaches the fragment, with the local user
                                        // name, only after the send reports success.
                                        fragment.receiveMessage(ImMsgWraper(msg, UserConfig.getUserName()))
                                    }

                                    override fun onError() {
                                        Common.log.e("发送失败")
                                    }

                                })
                            }
                            // Returning false leaves the key event unconsumed, so other handling
                            // of Enter still runs.
                            return false
                        }
                    }
                    return false
                }
            })
        }
    }
}
