/*
 * Adds chainable setters to the quick-adapter view holder for images, formatted strings, color
 * state lists, hints, compound drawables and selection state. Each setter finds the view by id,
 * applies one change and returns the holder, so several setters can be chained in one expression.
 */
package com.rensatro.wd.library.adapter

import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.rensatro.wd.library.util.load

class BaseRcViewHolder(view: View?) : BaseViewHolder(view) {

    /**
     * 设置图片
     *
     * @param id          资源id
     * @param model       url
     * @param compress    压缩
     * @param placeholder 默认图片
     */
    fun setImageURI(id: Int, model: Any, compress: Boolean = false, @DrawableRes placeholder: Int = 0): BaseRcViewHolder {
        // Loading is passed to the load extension. The placeholder defaults to 0, which is never a
        // valid resource id.
        val imageView = getView<ImageView>(id)
        imageView.load(model, compress, placeholder)
        return this
    }

    fun setCircleImageURI(id: Int, model: Any, @DrawableRes placeholder: Int = 0, compress: Boolean = false): BaseRcViewHolder {
        val imageView = getView<ImageView>(id)
        // Same as setImageURI but with cropCircle = true. Here placeholder comes before compress,
        // unlike setImageURI, so positional arguments must follow each signature.
        imageView.load(model, compress, placeholder, cropCircle = true)
        return this
    }

    /**
     * 解决string资源占位符问题
     */
    fun setText(viewId: Int, @StringRes strId: Int, vararg formatArgs: Any): BaseRcViewHolder {
        // The safe call skips the update when the view lookup returns null.
        getView<TextView>(viewId)?.run {
            // formatArgs are spread into the string's placeholders. For example, a resource "%1$d
            // items" with the argument 3 gives "3 items".
            text = resources.getString(strId, *formatArgs)
        }
        return this
    }

    /**
     * ColorStateList
     */
    fun setColorStateList(viewId: Int, @ColorRes color: Int): BaseRcViewHolder {
        val textView: TextView = getView(viewId)
        // A color selector resource lets the text color follow view states such as pressed or
        // selected.
        textView.setTextColor(ContextCompat.getColorStateList(textView.context, color))
        return this
    }


    fun setHintText(id: Int, text: String): BaseRcViewHolder {
        getView<TextView>(id).hint = text
        return this
    }

    /**
     * 设置提示颜色
     */
    fun setHintTextColor(id: Int, @ColorInt color: Int): BaseRcViewHolder {
        getView<TextView>(id).setHintTextColor(color)
        return this
    }

    /**
     * 设置文字的drawable
     */
    fun setTextDrawable(viewId: Int, left: Drawable? = null, top: Drawable? = null, right: Drawable? = null, bottom: Drawable? = null): BaseRcViewHolder {
        // A null side gets no drawable. Each drawable is sized to its own intrinsic bounds.
        getView<TextView>(viewId).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        return this
    }

    fun setSelected(viewId: Int, isSelected: Boolean): BaseRcViewHolder {
        // The selected state drives selector drawables and color state lists, such as one applied
        // through setColorStateList.
        getView<View>(viewId).isSelected = isSelected
        return this
    }
}
