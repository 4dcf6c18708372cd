/*
 * Builds one settings row: it pads itself horizontally from dimension resources, inflates an
 * icon-and-title layout into itself, and fills both views from its XML attributes.
 */
package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R

class MainSettingItemView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {
    private val icon: ImageView
    private val title: TextView

    init {
        // Applies the start and end padding read from resources; top and bottom padding are 0.
        context.resources.run {
            (getDimensionPixelSize(R.dimen.main_personal_item_padding_start))
                .also {
                    (getDimensionPixelSize(R.dimen.main_personal_item_padding_end))
                        .also { end ->
                            setPadding(it, 0, end, 0)
                        }
                }
        }
        LayoutInflater.from(context).also {
            it.inflate(R.layout.view_main_setting_item, this, true)
            icon = findViewById(R.id.iv_icon)
            title = findViewById(R.id.tv_title)
            // Indices 0 and 1 are positions in the R.styleable.MainSettingItemView array, so
            // changing the declared attributes can change what they read. When the view is created
            // without XML attributes, the icon and title keep their layout defaults. The typed
            // array is recycled after both values are read.
            attributeSet?.let { s ->
                val typeArray = context.obtainStyledAttributes(s, R.styleable.MainSettingItemView)
                icon.setImageDrawable(typeArray.getDrawable(0))
                title.text = typeArray.getString(1)
                typeArray.recycle()
            }
        }
    }
}
