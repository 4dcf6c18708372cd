/*
 * Wraps an IMediaPlayer and turns its current properties into display strings for a media
 * information view. Each call queries the player again, so nothing is cached. getTrackInfo wraps
 * each track in a Stream, whose getters read either the track itself or its format; the
 * format-based getters yield text only for an IjkMediaFormat.
 */
package com.privatro.ijkplayer.bean;

import android.text.TextUtils;

import com.privatro.ijkplayer.media.MediaPlayerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public class MediaInfoBean {

    private IMediaPlayer mMediaPlayer;

    public MediaInfoBean(IMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public String getMediaPlayerName() {
        return MediaPlayerCompat.getName(mMediaPlayer);
    }

    /**
     * Builds "width x height" and appends the sample aspect ratio only when either part exceeds 1,
     * e.g. 720, 576, 16, 15 gives "720 x 576[16:15]" while 1:1 or 0:0 gives just "720 x 576".
     */
    public String getResolution() {
        int vWidth = mMediaPlayer.getVideoWidth();
        int vHeight = mMediaPlayer.getVideoHeight();
        int sarNum = mMediaPlayer.getVideoSarNum();
        int sarDen = mMediaPlayer.getVideoSarDen();

        StringBuilder sb = new StringBuilder();
        sb.append(vWidth);
        sb.append(" x ");
        sb.append(vHeight);
        if (sarNum > 1 || sarDen > 1) {
            sb.append("[");
            sb.append(sarNum);
            sb.append(":");
            sb.append(sarDen);
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Splits the millisecond duration into whole hours, minutes and seconds, dropping the
     * sub-second rest; e.g. 3723000 ms gives 3723 s, then 1 h, 2 min, 3 s, printed as "01:02:03".
     */
    public String getLength() {
        long duration = mMediaPlayer.getDuration();

        long total_seconds = duration / 1000;
        long hours = total_seconds / 3600;
        long minutes = (total_seconds % 3600) / 60;
        long seconds = total_seconds % 60;

        // A zero or negative duration shows a placeholder instead of the values split above.
        if (duration <= 0)
            return "--:--";
        // From 100 hours on, the hours field is unpadded; below that it has two digits, and under
        // one hour it is left out, e.g. 125 s gives "02:05".
        if (hours >= 100)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        else if (hours > 0)
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns null when the player gives no track array, an empty list for an empty array, and
     * otherwise one Stream per track in the player's order.
     */
    public List<Stream> getTrackInfo() {
        ITrackInfo trackInfos[] = mMediaPlayer.getTrackInfo();
        if (trackInfos != null) {
            List<Stream> list = new ArrayList<>();
            for (ITrackInfo info : trackInfos) {
                list.add(new Stream(info));
            }
            return list;
        } else {
            return null;
        }
    }

    public static class Stream {

        private ITrackInfo trackInfo;
        private IMediaFormat mediaFormat;

        /**
         * Private, so Stream instances come only from getTrackInfo; the format is captured once
         * here.
         */
        private Stream(ITrackInfo info) {
            trackInfo = info;
            mediaFormat = info.getFormat();
        }

        public int getTrackType() {
            return trackInfo.getTrackType();
        }

        /**
         * Any value outside the five listed track types reads "Unknown".
         */
        public String getTrackTypeStr() {
            switch (trackInfo.getTrackType()) {
                case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    return "Video";
                case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    return "Audio";
                case ITrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                    return "Subtitle";
                case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                    return "Timed text";
                case ITrackInfo.MEDIA_TRACK_TYPE_METADATA:
                    return "Meta data";
                default:
                    return "Unknown";
            }
        }

        public String getLanguage() {
            String language = trackInfo.getLanguage();
            // A null or empty language falls back to "und".
            if (TextUtils.isEmpty(language))
                return "und";
            return language;
        }

        public String getCodec() {
            // Only IjkMediaFormat carries these UI keys; any other format, or a null one, gives an
            // empty string.
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_CODEC_LONG_NAME_UI);
            }
            return "";
        }

        public String getProfileLevel() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_PROFILE_LEVEL_UI);
            }
            return "";
        }

        /**
         * Returns the pixel format text, read under KEY_IJK_PIXEL_FORMAT_UI.
         */
        public String getProfileFormat() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_PIXEL_FORMAT_UI);
            }
            return "";
        }

        public String getResolution() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_RESOLUTION_UI);
            }
            return "";
        }

        public String getFrameRate() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_FRAME_RATE_UI);
            }
            return "";
        }

        public String getSampleRate() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_SAMPLE_RATE_UI);
            }
            return "";
        }

        public String getChannels() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_CHANNEL_UI);
            }
            return "";
        }

        public String getBitRate() {
            if (mediaFormat instanceof IjkMediaFormat) {
                return mediaFormat.getString(IjkMediaFormat.KEY_IJK_BIT_RATE_UI);
            }
            return "";
        }
    }
}
