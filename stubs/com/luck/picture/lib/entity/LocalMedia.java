// Stand-in for the photo picker library's LocalMedia: one picked file and its compressed/cropped copies.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Serializable here, while the library's LocalMedia is Parcelable, so in this stub it crosses
 * Intents and Bundles by serialization.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private String cutPath;
    private String pictureType;
    private int mimeType;
    private long duration;
    private boolean compressed;
    private boolean cut;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    public String getCutPath() { return cutPath; }
    public void setCutPath(String cutPath) { this.cutPath = cutPath; }
    /** MIME type, e.g. "image/jpeg". */
    public String getPictureType() { return pictureType; }
    public void setPictureType(String pictureType) { this.pictureType = pictureType; }
    /** 1 image, 2 video, 3 audio. */
    public int getMimeType() { return mimeType; }
    public void setMimeType(int mimeType) { this.mimeType = mimeType; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }
    public boolean isCut() { return cut; }
    public void setCut(boolean cut) { this.cut = cut; }
}
