package com.privatro.ijkplayer.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerCompat {

    /** The player's class name, e.g. "IjkMediaPlayer". */
    public static String getName(IMediaPlayer mp) {
        return mp == null ? "null" : mp.getClass().getSimpleName();
    }
}
