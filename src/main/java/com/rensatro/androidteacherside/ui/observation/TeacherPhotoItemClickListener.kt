/*
 * Handles taps on the teacher photo grid. First it moves focus from the question list to the grid.
 * The last visible cell gets special handling: when the photo limit is reached it is an ordinary
 * photo and opens the preview. Otherwise, unless already sent, it offers camera or gallery. Any
 * other cell opens the preview over the adapter's data.
 */
package com.rensatro.androidteacherside.ui.observation

import android.view.View
import android.widget.AdapterView

import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.util.gotoCamera
import com.rensatro.wd.library.util.gotoMultiplePhotoPicker
import com.rensatro.wd.library.util.previewPhotos

class TeacherPhotoItemClickListener(private val activity: ObserveHistoryDetailActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        activity.questionRecyclerview.clearFocus()
        activity.teacherPhotoGridView.isFocusable = true
        activity.teacherPhotoGridView.isFocusableInTouchMode = true
        if (position == parent!!.childCount - 1) {
            when {
                activity.mTeacherPhotos.size == activity.maxTeacherPhoto -> {
                    activity.previewPhotos(
                        position,
                        activity.mTeacherImgAdapter.data
                    )
                }
                !activity.mSendStatus -> {
                    CommonChooseDialog
                        .show(
                            activity.supportFragmentManager, "",
                            arrayListOf("拍照", "相册图片")
                        ) { position, _ ->
                            if (position == 0) {
                                // Reached only for index 0, the first of the two dialog options.
                                activity.gotoCamera(false)
                            } else {
                                // Asks only for the remaining room: with maxTeacherPhoto 9 and an
                                // adapter count of 4, the picker allows 9 - 4 + 1 = 6.
                                activity.gotoMultiplePhotoPicker(
                                    activity.maxTeacherPhoto - activity.mTeacherImgAdapter.count + 1,
                                    false,
                                    false
                                )
                            }
                        }

                }
            }
        } else {
            activity.previewPhotos(
                position,
                activity.mTeacherImgAdapter.data
            )
        }
    }
}
