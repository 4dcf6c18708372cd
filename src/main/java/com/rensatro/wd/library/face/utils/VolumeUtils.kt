/*
 * Wraps a broadcast receiver for the system volume-change action, so that the callback runs on
 * each change. The caller keeps the returned receiver and passes it back to
 * unRegisterVolumeReceiver with the same context; a null receiver is ignored there.
 */
package com.rensatro.wd.library.face.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells a callback when the system volume changes.
 */
object VolumeUtils {

    private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"

    fun registerVolumeReceiver(context: Context, callback: VolumeCallback): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == VOLUME_CHANGED_ACTION) callback.volumeChanged()
            }
        }
        context.registerReceiver(receiver, IntentFilter(VOLUME_CHANGED_ACTION))
        return receiver
    }

    fun unRegisterVolumeReceiver(context: Context, receiver: BroadcastReceiver?) {
        receiver?.let { context.unregisterReceiver(it) }
    }

    interface VolumeCallback {
        fun volumeChanged()
    }
}
