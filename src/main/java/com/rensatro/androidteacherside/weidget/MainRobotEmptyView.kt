/*
 * Builds an empty-state panel with an icon, a title and a button stacked and centered. The button
 * opens ScanActivity, and the scanned code is passed to scanRobot only when the hosting context is
 * MainActivity or RobotCollectionActivity; any other host ignores the result.
 */
package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.robot.RobotCollectionActivity
import com.rensatro.androidteacherside.ui.robot.ScanActivity
import com.scwang.smartrefresh.layout.util.DensityUtil

class MainRobotEmptyView(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        //icon
        ImageView(context).also {
            it.setImageResource(R.mipmap.empty_robot)
            addView(it)
        }
        //title
        TextView(context).also {
            it.setText(R.string.main_robot_empty_title)
            it.gravity = Gravity.CENTER_HORIZONTAL
            // Top padding separates the title from the icon above it.
            it.setPadding(
                0, context.resources.getDimensionPixelSize(
                    R.dimen.common_empty_view_drawable_padding
                ), 0, 0
            )
            it.setTextColor(ContextCompat.getColor(context, R.color.hint_col))
            // The unit is pixels because getDimension already returns a pixel value; the default
            // sp unit would scale it a second time.
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(
                    R.dimen.common_empty_view_title_font
                )
            )
            addView(it)
        }
        //btn
        TextView(context).also {
            // Fixed button size of 120x48dp, converted to pixels through DensityUtil.
            val width = DensityUtil.dp2px(120f)
            val height = DensityUtil.dp2px(48f)
            it.setText(R.string.main_robot_empty_btn)
            it.gravity = Gravity.CENTER
            it.setBackgroundResource(R.drawable.common_empty_view_btn)
            it.setTextColor(ContextCompat.getColor(context, R.color.white))
            it.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.common_empty_view_hint_font)
            )
            it.setOnClickListener {
                // The callback uses the constructor's context, so the activity it is cast to is
                // the one that hosts this view.
                ScanActivity.startActivityForResult(context) { code ->
                    if (context is MainActivity) {
                        context.scanRobot(code)
                    } else if (context is RobotCollectionActivity) {
                        context.scanRobot(code)
                    }
                }
            }
            val params = LayoutParams(width, height)
            // The top margin separates the button from the title.
            params.topMargin = context.resources.getDimensionPixelSize(R.dimen.common_empty_view_btn_margin)
            addView(it, params)
        }
    }
}
