package com.rensatro.wd.library.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.rensatro.wd.library.ui.media.AudioActivity
import com.rensatro.wd.library.ui.media.VideoPlayActivity

/**
 * Plays a video in VideoPlayActivity: with a title it is shown as a watermark (no saving),
 * otherwise the video can be saved into saveDirectory (a folder). voiceOn 0 mutes it.
 */
fun Context.playVideo(mediaUrl: String, saveDirectory: String = "", watermark: String? = null, voiceOn: Int = 1) {
    if (watermark.isNullOrBlank()) VideoPlayActivity.start(this, mediaUrl, saveDirectory, voiceOn)
    else VideoPlayActivity.startWithWatermark(this, mediaUrl, watermark, voiceOn)
}

fun Fragment.playVideo(mediaUrl: String, saveDirectory: String = "", watermark: String? = null, voiceOn: Int = 1) {
    context?.playVideo(mediaUrl, saveDirectory, watermark, voiceOn)
}

@JvmName("playVideoIn")
fun playVideo(context: Context?, mediaUrl: String, saveDirectory: String = "", watermark: String? = null, voiceOn: Int = 1) {
    context?.playVideo(mediaUrl, saveDirectory, watermark, voiceOn)
}

@JvmName("playVideoIn")
fun playVideo(fragment: Fragment, mediaUrl: String, saveDirectory: String = "", watermark: String? = null, voiceOn: Int = 1) {
    fragment.playVideo(mediaUrl, saveDirectory, watermark, voiceOn)
}

fun playAudio(context: Context, url: String, name: String) {
    AudioActivity.start(context, url, name)
}

/**
 * Shows the pictures full screen from position; directory is where a saved picture goes.
 */
fun Activity.previewPhotos(position: Int, list: List<LocalMedia>, directory: String = "") {
    PictureSelector.create(this).openExternalPreview(position, directory, list)
}

fun Fragment.previewPhotos(position: Int, list: List<LocalMedia>, directory: String = "") {
    activity?.previewPhotos(position, list, directory)
}

/**
 * Takes one picture; the result comes to onActivityResult as PictureConfig.CHOOSE_REQUEST, with
 * the compressed copy in compressPath.
 */
fun Activity.gotoCamera(enableCrop: Boolean) = PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).pick(enableCrop)

fun Fragment.gotoCamera(enableCrop: Boolean) = PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).pick(enableCrop)

/**
 * Picks one picture from the gallery; circleDimmedLayer (a round crop mask) is a crop option
 * the picker doesn't show.
 */
fun Activity.gotoSinglePhotoPicker(enableCrop: Boolean, circleDimmedLayer: Boolean) =
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).selectionMode(PictureConfig.SINGLE).pick(enableCrop)

fun Fragment.gotoSinglePhotoPicker(enableCrop: Boolean, circleDimmedLayer: Boolean) =
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).selectionMode(PictureConfig.SINGLE).pick(enableCrop)

/**
 * Picks up to maxNum pictures from the gallery.
 */
fun Activity.gotoMultiplePhotoPicker(maxNum: Int, enableCrop: Boolean, circleDimmedLayer: Boolean) =
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(maxNum).pick(enableCrop)

fun Fragment.gotoMultiplePhotoPicker(maxNum: Int, enableCrop: Boolean, circleDimmedLayer: Boolean) =
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(maxNum).pick(enableCrop)

private fun PictureSelectionModel.pick(enableCrop: Boolean) =
        enableCrop(enableCrop).compress(true).compressSavePath(PathUtils.getCache("CompressImage")).forResult(PictureConfig.CHOOSE_REQUEST)
