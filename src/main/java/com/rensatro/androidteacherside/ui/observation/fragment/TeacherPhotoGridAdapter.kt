/*
 * Binds each cell of the teacher photo grid. Cells whose position lies inside the fragment's
 * mTeacherPhotos load that photo with Glide and show a delete button. Any cell at or past that
 * size shows the add-photo icon and no delete button. For each item, the file path prefers the
 * compressed copy, then the cropped one, then the original.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.adapter.GridViewAdapter
import com.rensatro.wd.library.widget.SquareImageView
import com.luck.picture.lib.entity.LocalMedia

/**
 * Function:上传老师端照片 adapter
 */
class TeacherPhotoGridAdapter(
    val fragment: ObserveHealthEditSubFragment, context: Context, layoutId: Int,
    itemLayouts: IntArray
) :
    GridViewAdapter<LocalMedia>(context, layoutId, *itemLayouts) {

    override fun convert(helper: GridViewAdapter.ViewHolder, item: LocalMedia?, position: Int) {
        val path: String?
        if (item != null) {
            // A crop-only item uses the cut path, any compressed item uses the compress path, and
            // everything else uses the original path.
            if (item.isCut() && !item.isCompressed()) {
                // 裁剪过
                path = item.getCutPath()
            } else if (item.isCompressed() || item.isCut() && item.isCompressed()) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = item.getCompressPath()
            } else {
                // 原图
                path = item.getPath()
            }
        } else {
            // A null item leaves path null, and path is only read if the position still falls
            // inside mTeacherPhotos.
            path = null;
        }
        // Position is checked against mTeacherPhotos rather than the item. For example, with 2
        // photos, positions 0 and 1 show images and position 2 shows the add icon.
        if (position < fragment.mTeacherPhotos.size)
        {
            helper.getView<SquareImageView>(R.id.pic_iv).setScaleType(ImageView.ScaleType.CENTER_CROP)
            helper.getView<ImageView>(R.id.iv_del).setVisibility(View.VISIBLE)
            Glide.with(fragment.getContext())
                .load(path)
                .into(helper.getView<ImageView>(R.id.pic_iv))
        }
        else
        {
            helper.getView<SquareImageView>(R.id.pic_iv).setImageResource(R.mipmap.icon_img_add);
            helper.getView<SquareImageView>(R.id.pic_iv).setScaleType(ImageView.ScaleType.CENTER);
            helper.getView<ImageView>(R.id.iv_del).setVisibility(View.GONE)
        }

        // The delete listener is attached to every cell, including cells whose delete icon is
        // hidden.
        helper.setOnClickListener(R.id.iv_del, PhotoDeleteListener(this, helper))
    }
}
