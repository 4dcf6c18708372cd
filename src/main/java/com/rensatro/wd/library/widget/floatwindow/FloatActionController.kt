/*
 * Adds a view as its own overlay window through the application's WindowManager, placed x, y from
 * the screen's top-left corner, and removes it again. Both calls check whether the view is
 * attached, so repeated calls do nothing.
 */
package com.rensatro.wd.library.widget.floatwindow

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Shows a view above other apps (needs the overlay permission) and removes it.
 */
object FloatActionController {

    fun startFloatWindow(context: Context, view: View, x: Int, y: Int) {
        if (view.isAttachedToWindow) return
        // From API level O, overlay windows must use TYPE_APPLICATION_OVERLAY; earlier levels use
        // TYPE_PHONE.
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        // The window is not focusable, so key input and the keyboard stay with the window behind.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT).apply {
            gravity = Gravity.TOP or Gravity.START
            this.x = x
            this.y = y
        }
        (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
    }

    fun stopFloatWindow(view: View) {
        if (view.isAttachedToWindow) {
            (view.context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        }
    }
}
