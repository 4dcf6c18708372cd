// Stand-in for the photo picker library's PictureMimeType: media kinds 1 image, 2 video, 3 audio.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** Kind of a MIME type such as "video/mp4": 2 video, 3 audio, else 1 image. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType == null) return 1;
        return pictureType.startsWith("video") ? 2 : pictureType.startsWith("audio") ? 3 : 1;
    }
}
