/*
 * Downloads raw PCM audio from a URL into the cache and plays it as 16 kHz mono 16-bit samples
 * through a streaming AudioTrack. play starts the download, and its completion callback hands the
 * file to startPlay, which builds the track and starts a background thread that copies the file
 * into it chunk by chunk. The shared player field also acts as the "playing" flag: play and
 * startPlay do nothing while it is set, and the copy loop runs only while it is non-null. stopPlay
 * stops, releases and clears the track, and is called either from outside or by the thread once
 * reading ends.
 */
package com.rensatro.wd.library.util

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import com.rensatro.wd.library.Common
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object PcmUtil {
    private const val sampleRateInHz = 16000
    private var player : AudioTrack?=null
    private var lastDownload : File?=null

    /**
     * A call made while a track exists is ignored, not queued. The download callbacks other than
     * completed are empty, so a failed download never reaches the listener.
     */
    fun play(url:String,listener:OnPlayOverListener?=null){
        if (player==null){
            // Each call saves to a new cache file named by the current millisecond; the previous one is removed.
            lastDownload?.delete()
            val path = "${PathUtils.getCache("DOWNLOAD_PATH")}${System.currentTimeMillis()}"
            lastDownload = File(path)
            Common.download(url, path,
                false,object:FileDownloadLargeFileListener() {
                    override fun completed(task: BaseDownloadTask) {

                        // Playback reads from the task's own path, which is the path passed to the
                        // download above.
                        startPlay(File(task.path),listener)
                    }

                    override fun warn(task: BaseDownloadTask?) {

                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {

                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {

                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {

                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {

                    }
                })
        }
    }

    /**
     * 播放
     */
    @Synchronized
    fun startPlay(recordingFile: File,listener:OnPlayOverListener?=null) {
        if (player==null){
            // This is a size in bytes, and the same value also sets the read chunk size below.
            val bufferSize: Int =
                AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            player = AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM
            )
            val thread = Thread(object : Runnable {
                override fun run() {
                    var dis: DataInputStream? = null
                    try {
                        dis = DataInputStream(BufferedInputStream(FileInputStream(recordingFile)))
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                    val buffer = ByteArray(bufferSize)
                    player?.play()

                    try {
                        // Each pass fills the buffer one byte at a time until it is full or
                        // available() reports zero. It then writes only the i bytes it read. Zero
                        // available bytes is treated as end of file.
                        while (player != null) { // 此处判断player是否为空，是为了防止在循环外部播放的时候stop导致player为空的异常。
                            // If the file could not be opened, this exception skips playOver, but
                            // the cleanup block below still releases the track.
                            if (dis == null) throw NullPointerException()
                            if (dis.available() > 0) {
                                var i = 0
                                while (dis.available() > 0 && i < buffer.size) {
                                    buffer[i] = dis.readByte()
                                    i++
                                }
                                player?.write(buffer, 0, i)
                            } else {
                                break
                            }
                        }
                        // This is reached both at end of file and when stopPlay cleared the player
                        // from another thread, so the listener cannot tell a full playback from an
                        // early stop.
                        listener?.playOver()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // This runs after success or failure and clears player, which lets the next
                    // play or startPlay call start again.
                    try {
                        dis?.close()
                        stopPlay() // 关闭后释放音频资源。
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            thread.start()
        }
    }

    /**
     * AudioTrack停止
     */
    @Synchronized
    fun stopPlay() {
        // The null check makes repeated calls harmless. Once player is cleared, the copy loop
        // exits at its next check.
        if (player != null) {
            player?.stop()
            player?.release()
            player=null
        }
    }

    public interface OnPlayOverListener{
        fun playOver()
    }
}
