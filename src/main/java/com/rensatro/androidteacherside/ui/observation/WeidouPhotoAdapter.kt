/*
 * Shows the Weidou photos either expanded to the full imageInfo list or collapsed to its first
 * three, with a "+N" cover on the third cell. The adapter's data, imageInfo and mWeidouPhotos are
 * kept in step by position. The activity's weidouPhotoExpand and hiddenImageNum decide which
 * layout each bind draws.
 */
package com.rensatro.androidteacherside.ui.observation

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

class WeidouPhotoAdapter(private val activity: ObserveHistoryDetailActivity, context: Context, ids: IntArray) : BbAdapter<LocalMedia>(context, *ids) {
    override fun convert(helper: BbAdapter.ViewHolder, media: LocalMedia) {
        // A cropped, uncompressed photo uses its crop path, any compressed one its compressed
        // path, otherwise the original.
        helper.setImageByUrl(R.id.iv_photo, when {
            //裁剪过
            media.isCut && !media.isCompressed -> //只裁剪未压缩,取裁剪路径
                media.cutPath
            media.isCompressed || media.isCut && media.isCompressed -> // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                media.compressPath
            else -> //原图
                media.path
        })
        helper.setOnClickListener(R.id.iv_photo){
            activity.previewPhotos(helper.position,activity.imageInfo,"/weidou/qinziquan")
        }
        if (activity.mSendStatus){
            helper.getView<View>(R.id.iv_del).visibility= View.GONE
        }else{
            helper.setOnClickListener(R.id.iv_del) {
                // Expanded: the adapter holds every image, so removing at one position from both
                // lists keeps them aligned.
                if(activity.weidouPhotoExpand) {
                    removeData(helper.position)
                    activity.imageInfo.removeAt(helper.position)
                    if (activity.mWeidouImgAdapter.count <= 3) {
                        activity.shrinkWeidouPhoto.visibility = View.GONE
                    }
                }else{
                    // Collapsed: the adapter shows only a slice, so the slice is rebuilt from
                    // imageInfo rather than dropping one row.
                    activity.imageInfo.removeAt(helper.position)
                    if (activity.imageInfo.size>3){
                        // With 5 images left, 3 are shown and the cover reads "+3", counting the
                        // covered third cell and the 2 beyond it.
                        activity.hiddenImageNum = activity.imageInfo.size-2
                        activity.mWeidouImgAdapter.data = activity.imageInfo.subList(0,3)
                    }else{
                        activity.mWeidouImgAdapter.data = activity.imageInfo
                        // Three or fewer fit without a cover, so the grid switches to expanded.
                        activity.weidouPhotoExpand=true
                    }
                }
                activity.mWeidouPhotos.removeAt(helper.position)
                activity.weidouPhotoTip.text = "你选择了${activity.mWeidouPhotos.size}张照片，以下部分展示"
                if (activity.mWeidouPhotos.size===0){
                    activity.weidouPhotoTip.visibility= View.GONE
                    activity.shrinkWeidouPhoto.visibility= View.GONE
                }
            }
        }

        // Only the third cell of a collapsed grid with hidden images gets the cover, and its
        // delete button is hidden.
        if(!activity.weidouPhotoExpand&&helper.position==2&&activity.hiddenImageNum>0){
            helper.getView<View>(R.id.iv_del).visibility = View.GONE
            helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages).text = "+"+activity.hiddenImageNum
            helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages).setOnClickListener {
                activity.weidouPhotoExpand = true
                activity.mWeidouImgAdapter?.data = activity.imageInfo
                activity.shrinkWeidouPhoto.visibility=View.VISIBLE
            }

        }else{
            helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover).visibility = View.GONE
            if (!activity.mSendStatus) helper.getView<View>(R.id.iv_del).visibility = View.VISIBLE
        }

    }

    /**
     * Routes every URL through the library's load extension on ImageView.
     */
    override fun setImageByUrl(imageView: ImageView, url: String) {
        imageView.load(url)
    }

}
