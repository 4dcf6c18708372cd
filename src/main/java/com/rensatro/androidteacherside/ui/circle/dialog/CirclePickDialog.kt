/*
 * Offers a bottom sheet for adding media: a video or photos, chosen through the PictureSelector
 * gallery. show() copies the media list into an ArrayList so it fits in the arguments bundle, and
 * onViewCreated reads it back into data, which both pickers preselect. Each option first asks the
 * host CircleAddActivity whether more can be chosen, then opens a picker whose result goes to that
 * activity with request code 188.
 */
package com.rensatro.androidteacherside.ui.circle.dialog

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.circle.CircleAddActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.PathUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class CirclePickDialog : DialogFragment(), View.OnClickListener {

    private val video by bindView<View>(R.id.tv_video)
    private val photo by bindView<View>(R.id.tv_photo)
    private val close by bindView<View>(R.id.tv_close)
    /**
     * Media already chosen in the host; it is null until onViewCreated runs.
     */
    private var data: List<LocalMedia>? = null

    companion object {
        fun show(manager: FragmentManager, data: List<LocalMedia>) {
            CirclePickDialog().run {
                arguments = Bundle().apply { putSerializable("data", ArrayList(data)) }
                show(manager, "tag")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Zero decor padding plus MATCH_PARENT width lets the sheet span the whole screen width at
        // the bottom.
        dialog?.window?.run {
            attributes.windowAnimations = R.style.BottomDialogAnimation
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        return inflater.inflate(R.layout.dialog_circle_add_take_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        data = arguments?.getSerializable("data") as ArrayList<LocalMedia>
        video.setOnClickListener(this)
        photo.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when {
            v == video -> {
                // The context must be a CircleAddActivity or these casts throw; the video branch
                // passes 1 and the photo branch passes 2 to isContinueChoose.
                if ((context as CircleAddActivity).isContinueChoose(1))
                    takeVideo(context as Activity)
            }
            v == photo -> {
                if ((context as CircleAddActivity).isContinueChoose(2))
                    takeGallerySquare(context as Activity)
            }
        }
        // Runs for every click, including close and an option refused by isContinueChoose.
        dismiss()
    }

    private fun takeVideo(activity: Activity) {
        // Single video selection with data preselected; the gallery lists clips of 3 to 61
        // seconds, while in-app recording stops at 60.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(PictureConfig.SINGLE)
                .selectionMedia(data)
                .theme(R.style.picture_default_style)
                .previewVideo(true)
                .previewEggs(true)
                .videoMaxSecond(61)
                .videoMinSecond(3)
                .recordVideoSecond(60)
                .videoQuality(0)
                .forResult(188)
    }

    private fun takeGallerySquare(activity: Activity) {
        // Multiple image selection, up to 100, with data preselected; picked images are compressed
        // at quality 80 into the CompressImage cache folder, and files below the 300 minimum size
        // are left as they are.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .selectionMode(PictureConfig.MULTIPLE)
                .selectionMedia(data)
                .maxSelectNum(100)
                .previewEggs(true)
                .compress(true)
                .compressSavePath(PathUtils.getCache("CompressImage"))
                .cropCompressQuality(80)
                .minimumCompressSize(300)
                .synOrAsy(true)
                .forResult(188)
    }


}
