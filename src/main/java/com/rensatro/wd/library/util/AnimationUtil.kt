package com.rensatro.wd.library.util

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

object AnimationUtil {

    private const val DURATION = 300L

    /**
     * Slides a view in from below its place.
     */
    fun moveToViewLocation(): Animation = slide(1f, 0f)

    /**
     * Slides a view out downwards.
     */
    fun moveToViewBottom(): Animation = slide(0f, 1f)

    private fun slide(fromY: Float, toY: Float) = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = DURATION }
}
