/*
 * Formats live playback statistics of an IjkMediaPlayer into short text for a heads-up display.
 * Load and seek costs are fixed when the bean is built, while every other getter queries the
 * player at call time. Private helpers scale durations, sizes and speeds into readable units using
 * powers of 1000.
 */
package com.privatro.ijkplayer.bean;

import androidx.annotation.NonNull;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaInfoHudBean {

    private IjkMediaPlayer mMediaPlayer;
    private long mLoadCost = 0;
    private long mSeekCost = 0;

    public MediaInfoHudBean(@NonNull IjkMediaPlayer mMediaPlayer, long mLoadCost, long mSeekCost) {
        this.mMediaPlayer = mMediaPlayer;
        this.mLoadCost = mLoadCost;
        this.mSeekCost = mSeekCost;
    }

    /**
     * Maps the decoder property to a name; any other value gives an empty string.
     */
    public String getVdec() {
        int vdecType = mMediaPlayer.getVideoDecoder();
        switch (vdecType) {
            case IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC:
                return "avcodec";
            case IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC:
                return "MediaCodec";
            default:
                return "";
        }
    }

    public String getFps() {
        float fpsOutput = mMediaPlayer.getVideoOutputFramesPerSecond();
        float fpsDecode = mMediaPlayer.getVideoDecodeFramesPerSecond();
        // Prints the decode rate before the output rate and, unlike the other getters, uses the
        // default locale, so the decimal separator can vary.
        return String.format(Locale.getDefault(), "%.2f / %.2f", fpsDecode, fpsOutput);
    }

    public String getv_cache() {
        long videoCachedDuration = mMediaPlayer.getVideoCachedDuration();
        long videoCachedBytes = mMediaPlayer.getVideoCachedBytes();
        return String.format(Locale.US, "%s, %s", formatedDurationMilli(videoCachedDuration), formatedSize(videoCachedBytes));
    }

    public String geta_cache() {
        long audioCachedDuration = mMediaPlayer.getAudioCachedDuration();
        long audioCachedBytes = mMediaPlayer.getAudioCachedBytes();
        return String.format(Locale.US, "%s, %s", formatedDurationMilli(audioCachedDuration), formatedSize(audioCachedBytes));
    }

    public String getload_cost() {
        return String.format(Locale.US, "%d ms", mLoadCost);
    }

    public String getseek_cost() {
        return String.format(Locale.US, "%d ms", mSeekCost);
    }

    public String getseek_load_cost() {
        long seekLoadDuration = mMediaPlayer.getSeekLoadDuration();
        return String.format(Locale.US, "%d ms", seekLoadDuration);
    }

    public String gettcp_speed() {
        long tcpSpeed = mMediaPlayer.getTcpSpeed();
        // Passing 1000 as the elapsed time makes the speed equal the raw count, e.g. 2500000
        // becomes "2.50 MB/s".
        return String.format(Locale.US, "%s", formatedSpeed(tcpSpeed, 1000));
    }

    public String getbit_rate() {
        long bitRate = mMediaPlayer.getBitRate();
        // Divides by 1000 as a float, e.g. 128000 gives "128.00 kbs".
        return String.format(Locale.US, "%.2f kbs", bitRate / 1000f);
    }

    /**
     * Switches to seconds from 1000 ms on, e.g. 1500 gives "1.50 sec" and 999 gives "999 msec".
     */
    private String formatedDurationMilli(long duration) {
        if (duration >= 1000)
            return String.format(Locale.US, "%.2f sec", ((float) duration) / 1000);
        else
            return String.format(Locale.US, "%d msec", duration);
    }

    private String formatedSpeed(long bytes, long elapsed_milli) {
        // A non-positive elapsed time or byte count reports zero, which also keeps the division
        // below from dividing by zero.
        if (elapsed_milli <= 0)
            return "0 B/s";

        if (bytes <= 0)
            return "0 B/s";

        // Bytes per second is then shown in MB/s from one million, in KB/s from one thousand, else
        // as whole B/s.
        float bytes_per_sec = ((float) bytes) * 1000.f / elapsed_milli;
        if (bytes_per_sec >= 1000 * 1000)
            return String.format(Locale.US, "%.2f MB/s", bytes_per_sec / 1000 / 1000);
        else if (bytes_per_sec >= 1000)
            return String.format(Locale.US, "%.1f KB/s", bytes_per_sec / 1000);
        else
            return String.format(Locale.US, "%d B/s", (long) bytes_per_sec);
    }

    /**
     * Uses decimal units with MB already from 100000 bytes, e.g. 250000 gives "0.25 MB", 5000
     * gives "5.0 KB" and 99 gives "99 B".
     */
    private static String formatedSize(long bytes) {
        if (bytes >= 100000)
            return String.format(Locale.US, "%.2f MB", ((float) bytes) / 1000 / 1000);
        else if (bytes >= 100)
            return String.format(Locale.US, "%.1f KB", ((float) bytes) / 1000);
        else
            return String.format(Locale.US, "%d B", bytes);
    }

}
