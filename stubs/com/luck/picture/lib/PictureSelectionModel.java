// Stand-in for the photo picker library's PictureSelectionModel: the picker's options, then forResult.
package com.luck.picture.lib;

import android.content.Intent;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra("mimeType", mimeType).putExtra("camera", camera);
    }

    private PictureSelectionModel put(String key, Object value) {
        if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof String) intent.putExtra(key, (String) value);
        return this;
    }

    /** PictureConfig.SINGLE returns on the first tap; MULTIPLE (default) on the done button. */
    public PictureSelectionModel selectionMode(int mode) { return put("mode", mode); }
    public PictureSelectionModel maxSelectNum(int max) { return put("max", max); }
    /** Media already chosen: shown checked and returned unless unchecked. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        if (selected != null) intent.putExtra("selected", new ArrayList<>(selected));
        return this;
    }
    public PictureSelectionModel theme(int style) { return put("theme", style); }
    public PictureSelectionModel videoMaxSecond(int seconds) { return put("videoMax", seconds); }
    public PictureSelectionModel videoMinSecond(int seconds) { return put("videoMin", seconds); }
    public PictureSelectionModel recordVideoSecond(int seconds) { return put("record", seconds); }
    public PictureSelectionModel videoQuality(int quality) { return put("videoQuality", quality); }
    /** Pictures over minimumCompressSize KB are re-encoded as JPEG at cropCompressQuality into compressSavePath. */
    public PictureSelectionModel compress(boolean compress) { return put("compress", compress); }
    public PictureSelectionModel compressSavePath(String path) { return put("compressDir", path); }
    public PictureSelectionModel cropCompressQuality(int quality) { return put("quality", quality); }
    public PictureSelectionModel minimumCompressSize(int kb) { return put("minKb", kb); }
    /** Pictures come back cropped to their whole frame (this picker has no crop screen). */
    public PictureSelectionModel enableCrop(boolean enable) { return put("crop", enable); }
    // Accepted and not used by this picker: previews, crop frames and async compression.
    public PictureSelectionModel previewVideo(boolean enable) { return this; }
    public PictureSelectionModel previewEggs(boolean enable) { return this; }
    public PictureSelectionModel synOrAsy(boolean async) { return this; }
    public PictureSelectionModel isDragFrame(boolean enable) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return this; }

    public void forResult(int requestCode) {
        if (selector.fragment != null) selector.fragment.startActivityForResult(intent, requestCode);
        else selector.activity.startActivityForResult(intent, requestCode);
    }
}
