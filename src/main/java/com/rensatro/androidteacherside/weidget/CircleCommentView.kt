/*
 * Lists the comments under one circle post and lets the signed-in user delete their own comments.
 * setData, insertSelfComment and deleteCircleCommentSuccess each change the backing list and then
 * call layoutContent, which rebuilds every row and writes the count into the external TextView.
 * The toggle button's selected state is the only record of whether the list is collapsed. Deletion
 * goes through CirclePresenter, which reports back through deleteCircleCommentSuccess.
 */
package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.ui.dialog.CommonDialog
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.showToast
import io.reactivex.disposables.CompositeDisposable

class CircleCommentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    CircleView {
    companion object {
        /**
         * Number of rows shown while collapsed, and also the size above which the toggle button
         * appears: 5 comments collapsed show 3 plus the button, while 3 comments show all 3 and
         * hide the button.
         */
        private const val MAX_ITEM = 3
    }

    /**
     * Holds the generated comment rows and is emptied and refilled on every layoutContent call.
     */
    private val content = LinearLayout(context)
    private val btn = TextView(context)
    /**
     * Backing list in display order; locally added comments are appended at the end.
     */
    private val data = arrayListOf<CircleBean.Item.Comment>()
    private var articleId = 0
    private val presenter = CirclePresenter()
    private val disposable = CompositeDisposable()
    /**
     * Stays null until setData, and layoutContent skips the count update while it is null.
     */
    private var numText: TextView? = null

    override fun getDisposables() = disposable

    init {
        // Attaching here lets the presenter report a finished deletion back to
        // deleteCircleCommentSuccess.
        presenter.attachView(this)
        setBackgroundResource(R.color.circle_item_comment_bg)
        orientation = VERTICAL
        content.orientation = VERTICAL
        // The rows container is added before the button, so the button always sits below the rows;
        // -1 is MATCH_PARENT width.
        addView(content, -1, ViewGroup.LayoutParams.WRAP_CONTENT)
        btn.gravity = Gravity.CENTER
        (dp2px(context, 10f)).also {
            val p = dp2px(context, 20f)
            btn.setPadding(p, it, p, it)
        }
        btn.paint.run {
            isFakeBoldText = false
        }
        btn.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
        btn.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.hint_font).toFloat()
        )
        btn.setText(R.string.circle_comment_see_all)
        // The selected state is flipped first so isCommentClose reads the new state; the label
        // then names the action now available ("see all" when collapsed, "see three" when
        // expanded) before the rows are rebuilt.
        btn.setOnClickListener {
            it.isSelected = !it.isSelected
            if (isCommentClose()) {
                btn.setText(R.string.circle_comment_see_all)
            } else {
                btn.setText(R.string.circle_comment_see_three)
            }
            layoutContent()
        }
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.gravity = Gravity.END
            addView(btn, it)
        }
    }

    /**
     * Views start unselected, so the list starts collapsed.
     */
    fun isCommentClose() = !btn.isSelected

    /**
     * Replaces the whole list, and numText is stored before layoutContent runs so the count shows
     * at once.
     */
    fun setData(numText: TextView, articleId: Int, list: List<CircleBean.Item.Comment>) {
        this.articleId = articleId
        this.data.clear()
        this.numText = numText
        this.data.addAll(list)
        layoutContent()
    }

    /**
     * Returns the appended position so the caller can later attach the server id through
     * setCommentId; until then a click on that row finds an empty id and shows the delete error
     * toast.
     */
    fun insertSelfComment(commentBean: CircleBean.Item.Comment): Int {
        val index = data.size
        this.data.add(index, commentBean)
        layoutContent()
        return index
    }

    /**
     * No relayout is needed, because each row's click listener holds the same bean object and
     * reads its id only when clicked.
     */
    fun setCommentId(index: Int, id: String) {
        data[index].id = id
    }

    /**
     * The count is updated even when the list is empty; only the non-empty branch rebuilds rows.
     */
    private fun layoutContent() {
        numText?.text = data.size.toString()
        if (data.isNotEmpty()) {
            visibility = VISIBLE
            content.removeAllViews()
            // Example: collapsed with 7 comments gives size 3; expanded with 7 gives 7; with 2
            // comments it is 2 in either state.
            val size = if (isCommentClose() && data.size > MAX_ITEM) {
                MAX_ITEM
            } else {
                data.size
            }
            for (i in 0 until size) {
                content.addView(createItem(data[i]))
            }
            btn.visibility = if (data.size > MAX_ITEM) {
                VISIBLE
            } else {
                GONE
            }
        } else {
            // The whole view is hidden, and the old rows are left in place but are not visible.
            visibility = GONE
        }
    }

    private fun createItem(bean: CircleBean.Item.Comment): View {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching, because layoutContent adds the returned view itself.
        val view =
            inflater.inflate(R.layout.recycle_item_circle_comment, content, false)
        view.findViewById<TextView>(R.id.tv_comment_circle_fmt).text =
            setFont(bean.username + "：" + bean.content)
        // Only rows whose userId matches the signed-in user respond; clicks on other users' rows
        // do nothing.
        view.setOnClickListener {
            if (bean.userId == UserConfig.userId) {
                if (bean.id.isEmpty()) {
                    showToast(context, R.string.circle_comment_delete_error)
                } else {
                    // The presenter is called only when the dialog reports a positive choice.
                    CommonDialog.show(
                        context, R.string.circle_comment_delete_title
                    ) { which ->
                        if (which) {
                            //delete comment
                            presenter.deleteCircleComment(articleId, bean.id)
                        }
                    }
                }
            }
        }
        return view
    }

    // colors the user name part, up to and including the separator
    private fun setFont(s: String): SpannableString {
        // Example: "Tom：hi" has the separator at index 3, so characters 0 to 3 are colored; with
        // no separator indexOf returns -1, the end becomes 0 and no characters are colored.
        return SpannableString(s).apply {
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.content_col
                    )
                ), 0, s.indexOf('：') + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * The toast shows even when no comment with that id remains; only the first match is removed,
     * and the list is relaid out only if a match was found.
     */
    override fun deleteCircleCommentSuccess(commentId: String) {
        showToast(context, R.string.circle_comment_delete_success)
        val remove = data.find { bean -> bean.id == commentId }
        if (remove != null) {
            data.remove(remove)
            layoutContent()
        }
    }
}
