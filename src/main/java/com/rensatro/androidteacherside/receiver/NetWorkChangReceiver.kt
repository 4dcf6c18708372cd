/*
 * Listens for connectivity-change broadcasts. When a network becomes connected and available, it
 * calls RobotUtil.check() and logs the link type; otherwise it logs a disconnect. The companion
 * keeps a single registered instance, so each register call must be paired with unRegister to
 * release it.
 */
package com.rensatro.androidteacherside.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Parcelable
import com.rensatro.androidteacherside.util.RobotUtil
import com.rensatro.wd.library.Common

class NetWorkChangReceiver : BroadcastReceiver() {
    companion object {
        var receiver: NetWorkChangReceiver? = null
        fun register(context: Context) {
            // Repeated register calls are ignored while an instance is held, which avoids
            // duplicate deliveries of the same broadcast.
            if (receiver != null) return
            receiver = NetWorkChangReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(receiver, filter)
        }

        fun unRegister(context: Context) {
            receiver?.also {
                context.unregisterReceiver(it)
                receiver = null
            }
        }
    }

    /**
     * Only mobile and Wi-Fi types get a label; any other type yields an empty string in the log.
     */
    private fun getConnectionType(type: Int): String {
        var connType = ""
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据"
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            var networkInfo = intent.getParcelableExtra<Parcelable>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // If the extra is absent or of another type, the broadcast is ignored.
            if (networkInfo !is NetworkInfo) return
            if (NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {
                RobotUtil.check()
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    Common.log.e(getConnectionType(networkInfo.type) + "连上")
                }
            } else {
                Common.log.e(getConnectionType(networkInfo.type) + "断开")
            }
        }
    }
}
