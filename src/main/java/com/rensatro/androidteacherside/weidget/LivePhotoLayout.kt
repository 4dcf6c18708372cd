/*
 * Shows a horizontal row of up to five overlapping round avatars for a member list. refresh clears
 * the row and rebuilds it from the first users, and the addView override enforces the same cap and
 * zeroes the first child's start margin.
 */
package com.rensatro.androidteacherside.weidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.UserListBean
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.load
import de.hdodenhof.circleimageview.CircleImageView

class LivePhotoLayout(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
    companion object {
        private const val MAX_PHOTO = 5
    }

    private var keys = arrayListOf<String>()
    private var photos = hashMapOf<String, ImageView>()
    private var urls = hashMapOf<String, String>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun refresh(memberInfo: List<UserListBean.User>) {
        removeAllViews()
        // Each avatar is 24dp square, and every avatar after the first gets a -4dp start margin so
        // it overlaps the previous one by 4dp.
        memberInfo.take(MAX_PHOTO).forEachIndexed { index, data ->
            val imageView = CircleImageView(context)
            val size = dp2px(context, 24f)
            LayoutParams(size, size).also { params ->
                if (index > 0) {
                    val start = dp2px(context, -4f)
                    params.marginStart = start
                }
                imageView.layoutParams = params
                addView(imageView)
                // The image is loaded after the view is added, with a default avatar as
                // placeholder.
                imageView.load(data.photo ?: "", placeholder = R.mipmap.default_avatar)
            }
        }
    }

    // keeps at most MAX_PHOTO children; the first one gets no start margin
    override fun addView(child: View?) {
        // Children beyond MAX_PHOTO are silently dropped. The child must already carry
        // LinearLayout.LayoutParams, as refresh sets them, or the forced unwrap or the cast will
        // throw.
        if (childCount < MAX_PHOTO) {
            if (childCount == 0) {
                (child!!.layoutParams as LayoutParams).marginStart = 0
            }
            super.addView(child)
        }
    }
}
