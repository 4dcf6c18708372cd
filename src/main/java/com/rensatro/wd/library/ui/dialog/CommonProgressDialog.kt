/*
 * Shows a themed loading dialog for an Activity and keeps each dialog in a companion map keyed by
 * its context, so callers can later change its text or dismiss it. showLoading makes a dialog that
 * the back key closes, calling the caller's lambda. show makes one shared dialog that a Handler
 * closes after a delay through MyRunnable. loadingDismiss and MyRunnable both drop the map entry,
 * and they dismiss only while the activity is still alive. Both show methods cast the context to
 * Activity, so callers must pass an Activity.
 */
package com.rensatro.wd.library.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.KeyEvent
import android.widget.TextView

import com.rensatro.wd.library.R
import com.rensatro.wd.library.util.bindView

import java.lang.ref.WeakReference

class CommonProgressDialog(context: Context, val listener: OnCancelListener? = null) : AlertDialog(context, R.style.CommonDialog), LifecycleObserver {
	companion object {
		private var showDialog: CommonProgressDialog? = null
		val map = HashMap<Context?, CommonProgressDialog?>()
		private val handler = Handler()
		private var runnable: MyRunnable? = null
		private var loadingContext: WeakReference<Context>? = null

		fun showLoading(context: Context, listener: () -> Unit) {
			val cancel = object : OnCancelListener {
				override fun onCancel() {
					listener()
				}
			}
			// Returns early when this context already has a visible dialog, so repeated calls do
			// not stack dialogs.
			if (map[context] != null && map[context]!!.isShowing) return
			if ((context as Activity).isFinishing) return

			val d = CommonProgressDialog(context, cancel).apply { show() }
			loadingContext = WeakReference(context)
			map[context] = d
		}

		/**
		 * @param delayTime 会自动关闭
		 */
		fun show(context: Context, delayTime: Long = 2000, content: String? = null) {
			if (showDialog == null || !showDialog!!.isShowing) {
				if (!(context as Activity).isFinishing) {
					handler.removeCallbacks(runnable)
					showDialog = CommonProgressDialog(context).apply {
						setCancelable(true)
						show()
						// This runs after show(), because the layout that holds R.id.name is set
						// only in onCreate, which show() triggers.
						if (content.isNullOrBlank().not()) setLoadingText(content!!)
					}
					runnable = MyRunnable(WeakReference(context))
					map[context] = showDialog
				}
			}
			// When delayTime is 0 or less, nothing is posted and the dialog stays open until it is
			// dismissed elsewhere.
			if (delayTime > 0) handler.postDelayed(runnable, delayTime)
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		fun loadingDismiss(context: Context? = null) {
			map[context]?.run {
				if (context is Activity)
					// return@run skips only dismiss(); the map entry below is still removed.
					if (context.isDestroyed || context.isFinishing) return@run
				dismiss()
			}
			map[context] = null
			map.remove(context)
		}

		fun setLoadingText(context: Context, content: String) {
			map[context]?.setLoadingText(content)
		}

	}

	private val name: TextView by bindView(R.id.name)

	init {
		// With cancel turned off, the back-key listener in onCreate is the only way a user can
		// close the dialog.
		super.setCancelable(false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.common_dialog_loading)
		setOnCancelListener { }
		// Reacting only when repeatCount is 0 ignores auto-repeat from a held key, and returning
		// true consumes the press.
		setOnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
				dismiss()
				listener?.onCancel()
				return@setOnKeyListener true
			}
			return@setOnKeyListener false
		}
		findViewById<ContentLoadingProgressBar?>(R.id.progress)?.run {
			indeterminateDrawable.setColorFilter(ContextCompat.getColor(this@CommonProgressDialog.context, R.color.theme_col), PorterDuff.Mode.MULTIPLY)
		}
	}

	private fun setLoadingText(content: String) {
		name.text = content
	}

	// Closes the auto-dismissing dialog unless its activity is already finishing
	class MyRunnable(val context: WeakReference<Context>) : Runnable {
		override fun run() {
			val activity = context.get() as? Activity ?: return
			if (!activity.isFinishing) showDialog?.dismiss()
			// The entry is removed only if it still points at the shared dialog, so a showLoading
			// dialog for the same activity stays tracked.
			if (map[activity] === showDialog) map.remove(activity)
			showDialog = null
		}
	}

	interface OnCancelListener {
		fun onCancel()
	}
}
