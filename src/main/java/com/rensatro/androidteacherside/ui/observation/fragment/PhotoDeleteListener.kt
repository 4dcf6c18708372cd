/*
 * Click listener that deletes one photo by removing the holder's position from the grid adapter
 * and the same index from the fragment's mTeacherPhotos.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.view.View

import com.rensatro.wd.library.adapter.GridViewAdapter

class PhotoDeleteListener(private val adapter: TeacherPhotoGridAdapter, private val helper: GridViewAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.run {
            removeData(helper.getPosition())
            fragment.mTeacherPhotos.removeAt(helper.getPosition())
        }
    }

}
