/*
 * Shows the teacher's chosen photos in a grid, where any cell at or past the photo count is an
 * add-photo slot. The adapter reads mTeacherPhotos and mSendStatus straight from
 * ObserveHistoryDetailActivity. Each photo's path comes from its crop and compression flags and is
 * loaded with Glide. After sending, the delete buttons and the add slot are hidden.
 */
package com.rensatro.androidteacherside.ui.observation

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.adapter.GridViewAdapter
import com.rensatro.wd.library.widget.SquareImageView
import com.luck.picture.lib.entity.LocalMedia

class TeacherPhotoAdapter(private val activity: ObserveHistoryDetailActivity, context: Context?, layoutId: Int, ids: IntArray) : GridViewAdapter<LocalMedia>(context, layoutId, *ids) {

    override fun convert(helper: GridViewAdapter.ViewHolder, item: LocalMedia?, position: Int) {
        // A null item gives a null path, which only the add-slot branch meets, and that branch
        // ignores the path.
        val path = item?.let {
            when {
                //裁剪过
                it.isCut && !it.isCompressed -> //只裁剪未压缩,取裁剪路径
                    it.cutPath
                it.isCompressed || it.isCut && it.isCompressed -> // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    it.compressPath
                else -> //原图
                    it.path
            }
        }

        if(position<activity.mTeacherPhotos.size){//超出已选照片数的一格为添加按钮
            helper.getView<SquareImageView>(R.id.pic_iv).scaleType = ImageView.ScaleType.CENTER_CROP
            helper.getView<ImageView>(R.id.iv_del).visibility = View.VISIBLE
            Glide.with(activity).load(path).into(helper.getView<SquareImageView>(R.id.pic_iv))
        }else{
            helper.getView<SquareImageView>(R.id.pic_iv).setImageResource(R.mipmap.icon_img_add)
            helper.getView<SquareImageView>(R.id.pic_iv).scaleType = ImageView.ScaleType.CENTER
            helper.getView<ImageView>(R.id.iv_del).visibility = View.GONE
            if(activity.mSendStatus){
                helper.getView<View>(R.id.grid_item_circle_add_photo_parent_layout).visibility = View.GONE
            }
        }
        if(activity.mSendStatus){
            helper.getView<View>(R.id.iv_del).visibility = View.GONE
        }else{
            // Both removals use the same position, so the adapter's data and mTeacherPhotos must
            // hold photos in the same order.
            helper.setOnClickListener(R.id.iv_del){
                removeData(helper.position)
                activity.mTeacherPhotos.removeAt(helper.position)
            }
        }
    }
}
