/*
 * Handles taps on the teacher photo grid. Focus always moves off the question list onto the grid
 * first. Nothing else happens after the fragment has sent. Otherwise, a tap on an earlier cell
 * previews the adapter's data. A tap on the last child also previews once the photo count equals
 * maxTeacherPhoto; below that count it offers camera or multi-picker in a choice dialog.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.view.View
import android.widget.AdapterView

import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.util.gotoCamera
import com.rensatro.wd.library.util.gotoMultiplePhotoPicker
import com.rensatro.wd.library.util.previewPhotos

/**
 *Function:点击老师端照片选择框事件处理,有相册或者拍照选择弹框
 */
class TeacherPhotoItemClickListener(val fragment: ObserveHealthEditSubFragment) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Clearing the question list's focus and making the grid focusable draws focus away from
        // fields in that list before any preview or picker opens.
        fragment.questionRecyclerview.clearFocus()
        fragment.teacherPhotoGridView.setFocusable(true)
        fragment.teacherPhotoGridView.setFocusableInTouchMode(true)
        // The focus changes above run even after sending; only previewing and picking are skipped
        // here.
        if (!fragment.alreadySend) {
            // parent is assumed non-null; the last current child view is treated as the add cell.
            if (position == parent!!.childCount - 1) {
                //最后一张进行选择
                if (fragment.mTeacherPhotos.size == fragment.maxTeacherPhoto) { //查看图片
                    //相册里已关联的资源路径，采用多图预览的方式
                    var urls = fragment.mTeacherImgAdapter.getData()
                    fragment.previewPhotos(position, urls)
                } else {
                    // No dialog appears if fragmentManager is null.
                    fragment.fragmentManager?.let {
                        CommonChooseDialog.show(
                            it,
                            "",
                            arrayListOf("拍照", "相册图片")
                        ) { index, _ ->
                            if (index == 0) {
                                //拍照
                                fragment.gotoCamera(false);
                            } else {
                                // Index 0 opens the camera; any other index opens the picker. The
                                // picker limit is maxTeacherPhoto minus the adapter's count plus
                                // one; for example, 9 and 4 allow 6.
                                fragment.gotoMultiplePhotoPicker(
                                    fragment.maxTeacherPhoto - fragment.mTeacherImgAdapter.getCount() + 1,
                                    false,
                                    false
                                );
                            }
                        }
                    }
                }
            } else {
                //相册里已关联的资源路径，采用多图预览的方式
                var urls = fragment.mTeacherImgAdapter.getData()
                //查看图片
                fragment.previewPhotos(position, urls)
            }
        }
    }
}
