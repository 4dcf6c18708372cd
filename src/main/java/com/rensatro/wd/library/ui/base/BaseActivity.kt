/*
 * Base activity that wraps a subclass's content layout in a FrameLayout, can place a shared title
 * bar on top of it, and then runs the presenter, view and data hooks in a fixed order. onCreate is
 * final, so subclasses steer setup only through those hooks and the contentLayout, isTitleBar and
 * isDoubleExit values. The title-bar helpers look up views by id and do nothing when the current
 * layout lacks them. Back presses go through an optional press-twice-to-exit check.
 */
package com.rensatro.wd.library.ui.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.showToast

abstract class BaseActivity : AppCompatActivity(), BaseActivityInterFace {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until then,
     * so the first press always falls outside the two-second window.
     */
    private var firstTime: Long = 0

    /**
     * 是否双击退出
     */
    open val isDoubleExit: Boolean = false
    /**
     * 是否存在标题栏
     */
    open val isTitleBar: Boolean = true
    /**
     * 跟布局
     */
    protected lateinit var rootView: View
    /**
     * Outer container built in onCreate; like rootView, it stays uninitialized when contentLayout
     * is 0, and reading either one then throws.
     */
    protected lateinit var layout: FrameLayout
    /**
     * Resolved on first access and then cached by lazy, so reading it before the content view is
     * set keeps null for the life of the activity.
     */
    val rightText: TextView? by lazy { findViewById<TextView>(R.id.iv_common_right) }
    val backIcon: ImageView? by lazy { findViewById<ImageView>(R.id.iv_common_back) }
    val secondRightText: TextView? by lazy { findViewById<TextView>(R.id.iv_common_second_right) }
    /**
     * Assigned only when isTitleBar is true; otherwise reading it throws.
     */
    protected lateinit var leftImage: ImageView
    protected lateinit var centerText: TextView

    override fun beforeInit() {
        super.beforeInit()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
    }

    override fun initPresenter() {
        super.initPresenter()
    }


    fun getActivity(): BaseActivity {
        return this
    }

    /**
     * beforeInit runs ahead of super.onCreate, so it can set state that must be in place before
     * the activity is created; the three hooks at the end run whether or not a content layout was
     * built.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        beforeInit()
        super.onCreate(savedInstanceState)
        if (contentLayout != 0) {
            val context = this
            layout = FrameLayout(context)
            layout.layoutParams = ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Inflated without a parent, so the view has no layout params until addView below
            // gives it FrameLayout ones.
            rootView = layoutInflater.inflate(contentLayout, null)
            layout.addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            if (isTitleBar) {// 标题栏
                val titleView = LayoutInflater.from(context).inflate(R.layout.common_include_title_bar, layout, false) as ViewGroup
                leftImage = titleView.findViewById<View>(R.id.iv_common_back) as ImageView
                centerText = titleView.findViewById<View>(R.id.iv_common_title) as TextView
                // Added after rootView, so the title bar is drawn over the content inside the
                // FrameLayout rather than pushing it down.
                layout.addView(titleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                // 内容布局下移一个标题栏的高度
                val titleBarParams = rootView.layoutParams as FrameLayout.LayoutParams
                // The cast works only because addView already gave rootView FrameLayout params;
                // the height is added to any existing top margin, so a 48dp title bar at density 3
                // moves the content down 144 px.
                titleBarParams.topMargin += resources.getDimension(R.dimen.common_title_bar_height).toInt()
                rootView.layoutParams = titleBarParams
            }
            setContentView(layout)
            // Tapping any empty area of the wrapper hides the soft keyboard.
            layout.setOnClickListener({ (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(layout.windowToken, 0) })
        }
        initPresenter()
        initView()
        initData(savedInstanceState)
    }

    /**
     * 初始化布局
     */
    @SuppressLint("WrongViewCast")
    private fun initView() {
        // If the layout has no back view, setup ends here; otherwise a tap acts like the system
        // back key, including the double-exit check.
        val iv_left: ImageView = findViewById(R.id.iv_common_back) ?: return
        iv_left.setOnClickListener({ onBackPressed() })

    }

    /**
     * 标题栏返回键是否隐藏
     */
    fun setBackIconHidden(isHidden: Boolean) {
        backIcon?.visibility = if (isHidden) View.GONE else View.VISIBLE
        // The back caption takes the icon's visibility, and it is hidden when the icon is missing.
        findViewById<View>(R.id.iv_common_back_word)?.visibility = backIcon?.visibility ?: View.GONE
    }

    @SuppressLint("WrongViewCast")
    override fun setTitle(title: CharSequence) {
        // Returns without effect when the layout has no title view.
        val tv_title: TextView = findViewById(R.id.iv_common_title) ?: return
        tv_title.setText(title)
    }

    override fun setTitle(@StringRes titleId: Int) {
        val tv_title: TextView = findViewById(R.id.iv_common_title) ?: return
        tv_title.setText(titleId)
    }
    /**
     * 设置右侧文案
     */
    @SuppressLint("WrongViewCast")
    fun setRightText(title: CharSequence) {
        rightText?.text = title
    }

    fun setRightText(@StringRes titleId: Int) {
        rightText?.setText(titleId)
    }

    fun setRightIcon(drawableId: Int) {
        val rightTextView: TextView = rightText ?: return
        val drawable = ContextCompat.getDrawable(this, drawableId)
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size first; the icon goes on the left with 4dp between it and the text.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        rightTextView.setCompoundDrawables(drawable, null, null, null)
        rightTextView.setCompoundDrawablePadding(dp2px(this, 4f))
    }

    /**
     * 文案是否可用
     */
    fun setRightTextEnabled(enable: Boolean) {
        rightText?.isEnabled = enable
    }

    /**
     * 文案是否隐藏
     */
    fun setRightTextHidden(isHidden: Boolean) {
        rightText?.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    /**
     * 右侧文案点击监听
     */
    fun setRightTextListener(body: (View) -> Unit) {
        val listener = View.OnClickListener { body(it) }
        rightText?.setOnClickListener(listener)
    }

    /**
     * Sets the text and then the listener; both steps are skipped when the view is absent.
     */
    fun setRightTextListener(title: String, body: (View) -> Unit) {
        setRightText(title)
        setRightTextListener(body)
    }

    fun setRightTextListener(@StringRes titleId: Int, body: (View) -> Unit) {
        setRightText(titleId)
        setRightTextListener(body)
    }

    /**
     * 设置第二个右侧文案
     */
    @SuppressLint("WrongViewCast")
    fun setSecondRightText(title: CharSequence) {
        secondRightText?.text = title
    }

    fun setSecondRightIcon(drawableId: Int) {
        val rightTextView: TextView = secondRightText ?: return
        val drawable = ContextCompat.getDrawable(this, drawableId)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        rightTextView.setCompoundDrawables(drawable, null, null, null)
        rightTextView.setCompoundDrawablePadding(dp2px(this, 4f))
    }

    /**
     * 第二个右侧文案点击监听
     */
    fun setSecondRightTextListener(body: (View) -> Unit) {
        val listener = View.OnClickListener { body(it) }
        secondRightText?.setOnClickListener(listener)
    }

    fun setSecondRightTextListener(title: String, body: (View) -> Unit) {
        setSecondRightText(title)
        setSecondRightTextListener(body)
    }

    /**
     * 设置屏幕背景透明度
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        // Changes the alpha of the whole activity window, from 0 for transparent to 1 for opaque,
        // and turns on dimming behind it; the attributes must be assigned back for the change to
        // take effect.
        val window = window
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }


    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // With double exit on, a press more than 2000 ms after the last toast shows the toast
        // again and restarts the window. For example, after a toast at 10000, a press at 11500 (a
        // gap of 1500) goes to super.onBackPressed, while a press at 12500 (a gap of 2500) shows
        // the toast again.
        if (isDoubleExit && secondTime - firstTime > 2 * 1000) {
            showToast(this, R.string.common_double_exit)
            firstTime = secondTime
        } else {
            super.onBackPressed()
        }
    }
}
