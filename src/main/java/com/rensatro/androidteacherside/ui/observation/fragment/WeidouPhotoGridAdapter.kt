/*
 * Binds the grid of selected circle photos. The grid has a collapsed view that shows the first
 * three entries of fragment.imageInfo and an expanded view that shows all of them, chosen by
 * fragment.weidouPhotoExpand. Each cell loads its image and previews the whole imageInfo list when
 * tapped. The delete icon removes the entry from imageInfo and mWeidouPhotos and updates the tip
 * text and the shrink button. In the collapsed view, the third cell carries a "+N" cover, and
 * tapping it expands the grid.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.previewPhotos
import com.luck.picture.lib.entity.LocalMedia

/**
 * Function: 精选相册列表的 Grid 适配器
 */
class WeidouPhotoGridAdapter(
    val fragment: ObserveHealthEditSubFragment, context: Context,
    itemLayouts: IntArray) :
    BbAdapter<LocalMedia>(context,
        *itemLayouts) {

    override fun convert(helper: BbAdapter.ViewHolder, media: LocalMedia) {
        // The path rule matches the teacher grid: compressed copy first, then crop-only, then
        // original.
        var path = if (media.isCut() && !media.isCompressed()) {
            // 裁剪过
            media.getCutPath()
        } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            media.getCompressPath()
        } else {
            // 原图
            media.getPath()
        }
        // The image is loaded through the setImageByUrl override at the end of this class.
        helper.setImageByUrl(R.id.iv_photo, path)
        // Preview always uses the full imageInfo list, so in the collapsed view the position still
        // lines up, because the shown cells are its first three.
        helper.setOnClickListener(R.id.iv_photo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                (fragment.context as Activity).previewPhotos(helper.position, fragment.imageInfo, "/weidou/qinziquan")
            }
        })
        helper.setOnClickListener(R.id.iv_del, object : View.OnClickListener {
            override fun onClick(v: View?) {
                //删除某张照片
                if (fragment.weidouPhotoExpand) {
                    // In the expanded view, the adapter's list and imageInfo each drop the entry.
                    // At three or fewer remaining, the shrink button is hidden because nothing
                    // would fold.
                    removeData(helper.position)
                    fragment.imageInfo.removeAt(helper.position)
                    if (fragment.mWeidouImgAdapter.count <= 3) {
                        //老师端圈子照片区域 收缩按钮
                        fragment.shrinkWeidouPhoto.visibility = View.GONE
                    }
                } else {
                    // In the collapsed view, imageInfo loses the entry and the adapter is reset
                    // from it. More than three keeps the three-cell view; otherwise everything
                    // fits, so the grid switches to expanded.
                    fragment.imageInfo.removeAt(helper.position)
                    if (fragment.imageInfo.size > 3) {
                        fragment.hiddenImageNum = fragment.imageInfo.size - 2
                        // subList(0, 3) is a view backed by imageInfo, not a separate list.
                        fragment.mWeidouImgAdapter.setData(fragment.imageInfo.subList(0, 3))
                    } else {
                        fragment.mWeidouImgAdapter.setData(fragment.imageInfo)
                        fragment.weidouPhotoExpand = true
                    }
                }
                // mWeidouPhotos loses the same position in both views, so it must stay
                // index-aligned with imageInfo.
                fragment.mWeidouPhotos.removeAt(helper.position)
                fragment.weidouPhotoTip
                    .setText("你选择了${fragment.mWeidouPhotos.size}张照片，以下部分展示")
                // With no photos left, the tip and the shrink button are both hidden.
                if (fragment.mWeidouPhotos.size == 0) {
                    //老师端圈子照片区域
                    fragment.weidouPhotoTip.visibility = View.GONE
                    //老师端圈子照片区域 收缩按钮
                    fragment.shrinkWeidouPhoto.visibility = View.GONE
                }
            }
        })

        //需要判断weidouPhotoExpand的状态，确定是否显示遮罩和按钮
        if (!fragment.weidouPhotoExpand && helper.position == 2 && fragment.hiddenImageNum > 0) { //遮罩
            // The cover appears only on index 2 in the collapsed view while hiddenImageNum is
            // positive, and its delete icon is hidden so the cell is used for expanding.
            helper.getView<View>(R.id.
                iv_del).visibility = View.GONE
            helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover).visibility =
                View.VISIBLE
            helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages).text =
                "+" + fragment.hiddenImageNum
            helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        //展开状态
                        fragment.weidouPhotoExpand = true
                        // Expanding rebinds from the full imageInfo, so this cell is bound again
                        // through the else branch below.
                        fragment.mWeidouImgAdapter?.setData(fragment.imageInfo)
                        //展开了照片，出现收缩按钮
                        fragment.shrinkWeidouPhoto.visibility = View.VISIBLE
                    }
                })
        } else {
            // Cell views can be reused, so this branch restores the delete icon and hides any
            // cover left from an earlier binding.
            helper.getView<View>(R.id.iv_del).visibility = View.VISIBLE
            helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover).visibility =
                View.GONE
        }
    }

    override fun setImageByUrl(imageView: ImageView, url: String) {
        // Delegates to the library's ImageView load extension instead of the base adapter's
        // loader.
        imageView.load(url)
    }

}
