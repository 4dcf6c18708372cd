/*
 * Builds a centered vertical placeholder for empty screens, holding an icon, a title, an optional
 * hint and an optional action button, all created in code. Resource defaults are read first, then
 * overridden either by XML attributes or by the constructor's resource arguments, and initView
 * then builds the children from those values. The public setters change the children in place
 * afterwards.
 */
package com.rensatro.wd.library.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rensatro.wd.library.R

import kotlin.jvm.JvmOverloads

class CommonEmptyView @JvmOverloads constructor(
        context: Context
        , attrs: AttributeSet? = null
        , defStyleAttr: Int = 0
        , @DrawableRes emptyRes: Int = R.mipmap.ic_launcher
        , @StringRes emptyText: Int = R.string.app_name
) : LinearLayout(context, attrs, defStyleAttr) {

    private var icon: Drawable? = null
    private var text: String = ""
    /**
     * Public so callers can restyle the title and hint directly; both are assigned in initView
     * during construction.
     */
    lateinit var textView: TextView
    lateinit var hintView: TextView
    private lateinit var btn: TextView
    private lateinit var imageView: ImageView
    private var hint: String? = null

    //四周对应padding
    private var parentPaddingTop: Int = 0
    private var parentPaddingBottom: Int = 0
    private var parentPaddingLeftRight: Int = 0
    //child之间的距离
    private var drawablePadding: Int = 0

    init{
        // Launcher icon and app name act as fallbacks; both branches below overwrite them.
        icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        text = context.getString(R.string.app_name)

        parentPaddingTop = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_padding_top)
        parentPaddingBottom = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_padding_bottom)
        parentPaddingLeftRight = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_padding_left_right)
        drawablePadding = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_drawable_padding)

        // When attributes are present, a missing cev_icon makes getDrawable return null, leaving
        // the image empty, and a missing cev_text becomes an empty title.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView)
            icon = array.getDrawable(R.styleable.CommonEmptyView_cev_icon)
            text = array.getString(R.styleable.CommonEmptyView_cev_text) ?: ""
            hint = array.getString(R.styleable.CommonEmptyView_cev_hint)
            // Each padding keeps the dimen-resource value unless the layout sets the matching
            // attribute.
            parentPaddingTop = array.getDimensionPixelSize(R.styleable.CommonEmptyView_cev_padding_top, parentPaddingTop)
            parentPaddingBottom = array.getDimensionPixelSize(R.styleable.CommonEmptyView_cev_padding_bottom, parentPaddingBottom)
            parentPaddingLeftRight = array.getDimensionPixelSize(R.styleable.CommonEmptyView_cev_padding_left_right, parentPaddingLeftRight)
            drawablePadding = array.getDimensionPixelSize(R.styleable.CommonEmptyView_cev_drawable_padding, drawablePadding)
            // The TypedArray must be recycled after the reads and cannot be used afterwards.
            array.recycle()
        } else {
            icon = ContextCompat.getDrawable(context, emptyRes)
            text = context.getString(emptyText)
        }
        // Runs last, so the children see the final icon, text, hint and padding values.
        initView()
    }

    private fun initView(){
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Left and right share one value, so horizontal padding is always symmetric.
        setPadding(parentPaddingLeftRight, parentPaddingTop, parentPaddingLeftRight, parentPaddingBottom)
        imageView = ImageView(context)
        imageView.setImageDrawable(icon)
        addView(imageView)

        textView = TextView(context)
        textView.text = text
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setPadding(0, drawablePadding, 0, 0)
        textView.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
        // getDimension already returns pixels, so the size uses COMPLEX_UNIT_PX to avoid scaling
        // it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_empty_view_title_font))
        addView(textView)

        hintView = TextView(context)
        hintView.text = hint
        hintView.gravity = Gravity.CENTER_HORIZONTAL
        // This top gap is a raw 5 pixels, so it is not scaled by screen density.
        hintView.setPadding(0, 5, 0, 0)
        hintView.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_empty_view_hint_font))
        addView(hintView)
        // The hint takes no space unless text came from XML or setEmptyHint is called later.
        if (hint == null) {
            hintView.visibility = View.GONE
        }

        btn = TextView(context)
        val height = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_btn_height)
        btn.gravity = Gravity.CENTER
        btn.setBackgroundResource(R.drawable.common_empty_view_btn)
        btn.setTextColor(ContextCompat.getColor(context, R.color.white))
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_empty_view_hint_font))
        // Full width with a fixed height taken from a dimen resource, separated from the views
        // above by a top margin.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, height)
        params.topMargin = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_btn_margin)
        // Stays hidden until setEmptyBtn supplies its label and action.
        btn.visibility = View.GONE
        addView(btn, params)
    }

    fun setEmptyIcon(@DrawableRes res: Int) {
        icon = ContextCompat.getDrawable(context, res)
        imageView.setImageDrawable(icon)
    }

    fun setEmptyText(text: String){
        textView.text = text
    }

    /**
     * Also shows the hint view, which may have been GONE since construction.
     */
    fun setEmptyHint(text: String) {
        hintView.text = text
        hintView.visibility = View.VISIBLE
    }

    fun setEmptyBtn(text: String, body:()-> Unit) {
        btn.text = text
        // Each call replaces the previous click listener, so only the latest body runs on click.
        btn.setOnClickListener { body() }
        btn.visibility = View.VISIBLE
    }
}
