package com.rensatro.androidteacherside.util

import android.os.Handler
import android.os.Looper
import com.rensatro.wd.library.Common
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * UDP client for the classroom robot on the LAN. Sending and reading run off the main thread;
 * replies are handed to the listener on the main thread.
 */
class UDPClientAPI(address: String, port: Int) {

    @Volatile
    private var target = InetSocketAddress(address, port)
    private val socket = DatagramSocket()
    private val sender = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Null while nobody waits for a reply; replies that arrive then are dropped.
     */
    @Volatile
    private var listener: IUDPListener? = null
    private var reader: Thread? = null

    fun setIp(address: String, port: Int) {
        target = InetSocketAddress(address, port)
    }

    fun sendData(data: ByteArray) {
        val to = target
        sender.execute {
            try {
                socket.send(DatagramPacket(data, data.size, to))
            } catch (e: Exception) {
                Common.log.e(e)
            }
        }
    }

    /**
     * [read] true hands the next replies to [listener]; false stops handing them on. The reading
     * thread starts on the first call and ends with [closeAll].
     */
    fun simpleWaitingRead(read: Boolean, listener: IUDPListener? = null) {
        this.listener = if (read) listener else null
        if (read && reader == null) {
            reader = thread(isDaemon = true, name = "robot-udp") {
                val buffer = ByteArray(1024)
                while (!socket.isClosed) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: Exception) {
                        break
                    }
                    val data = packet.data.copyOf(packet.length)
                    main.post { this.listener?.onReceiveData(data) }
                }
            }
        }
    }

    fun closeAll() {
        listener = null
        sender.shutdown()
        socket.close()
    }

    interface IUDPListener {
        fun onReceiveData(data: ByteArray)
    }
}
