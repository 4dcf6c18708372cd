/*
 * A dialog fragment that shows one pushed message. The companion's show stores an optional
 * callback in a shared listener, puts the bean in the arguments under "data" and shows the
 * fragment. onViewCreated reads the bean back and picks the picture view or the text view. Tapping
 * the picture or the button runs the shared listener and then dismisses the dialog, and onDestroy
 * clears that listener only while this instance still holds it.
 */
package com.rensatro.wd.library.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load
import java.io.Serializable

/**
 * Shows a pushed message: either a picture or a title and content with an optional button.
 */
class MessageDialog : DialogFragment(), View.OnClickListener {
    private val message by bindView<View>(R.id.message)
    private val title by bindView<TextView>(R.id.title)
    private val content by bindView<TextView>(R.id.content)
    private val btn by bindView<TextView>(R.id.btn)
    private val image by bindView<ImageView>(R.id.image)
    private val close by bindView<View>(R.id.close)
    /**
     * Copy of the shared listener taken in show; onDestroy compares it by identity, so destroying
     * an older dialog does not clear the callback a newer dialog set.
     */
    private var ownListener: View.OnClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        window?.run {
            attributes.windowAnimations = R.style.choose_time_popup_anim
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
        }

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        close.setOnClickListener {
            dismiss()
        }

        // With no "data" argument the bean is null, so the layout keeps its defaults and only the
        // close view is wired.
        val bean = arguments?.getSerializable("data") as MessageBean?
        bean?.run {
            // pushType 3 shows only the picture; any other value, such as 0 or 1, shows the title
            // and content.
            when (bean.pushType.toInt()) {
                3 -> {
                    message.visibility = View.GONE
                    image.visibility = View.VISIBLE
                    image.load(bean.pictureUrl)

                    image.setOnClickListener(this@MessageDialog)
                }
                else -> {

                    message.visibility = View.VISIBLE
                    image.visibility = View.GONE
                    // Qualified because inside bean?.run a bare title or content would resolve to
                    // the bean's own fields.
                    this@MessageDialog.title.text = bean.title
                    this@MessageDialog.content.text = bean.content
                    // A blank externalUrl, such as "" or "  ", hides the button; otherwise the
                    // button only runs the callback and dismisses, and the URL is not opened here.
                    if (externalUrl.isBlank()) {
                        btn.visibility = View.GONE
                    } else {
                        btn.setOnClickListener(this@MessageDialog)

                    }
                }
            }

        }
    }

    companion object {
        /**
         *外部传人的事件的回调接口
         */
        private var listener: View.OnClickListener? = null // 监听接口

        fun show(manager: FragmentManager, bean: MessageBean, body: (() -> Unit)? = null) {
            body?.let { listener = View.OnClickListener { body() } }

            MessageDialog().apply {
                ownListener = listener
                val bundle = Bundle()
                bundle.putSerializable("data", bean)
                arguments = bundle
                show(manager, "MessageDialog")
            }
        }
    }

    override fun onClick(v: View?) {
        // This reads the shared companion listener rather than ownListener, so it runs whichever
        // callback the latest show stored.
        listener?.onClick(v)
        this@MessageDialog.dismiss()
    }

    /**
     * The listener lives in the companion object, so it is shared by every instance; clearing it
     * here, while this dialog still owns it, stops it outliving the dialog.
     */
    override fun onDestroy() {
        if (listener === ownListener) listener = null
        super.onDestroy()
    }

    data class MessageBean(
        var id: Int? = 0,
        var pushType: Int = 0,
        var title: String = "",
        var content: String = "",
        var externalUrl: String = "",
        var pictureUrl: String = ""
    ) : Serializable

}
