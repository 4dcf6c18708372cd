/*
 * Renders an expandable shuttle list in which each student row can open to show its family
 * members, through the base adapter's expand and collapse. Each item's type selects the layout
 * registered in init and the branch taken in convert. Student rows bind the name, the family and
 * temporary counts, a photo preview and the arrow toggle. Family rows bind a tap-to-dial handler,
 * a photo preview and the contact text. Photo taps from either row type go through showPic, which
 * needs the adapter's context to be an Activity.
 */
package com.rensatro.androidteacherside.ui.shuttle.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuttleBean
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.previewPhotos
import com.luck.picture.lib.entity.LocalMedia
import java.util.Locale

class ShuttleAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseRcViewHolder>(ArrayList()){

    companion object {
        /**一级菜单布局 */
        private const val TYPE_LEVEL_0 = 0
        /**二级菜单布局 */
        private const val TYPE_LEVEL_1 = 1
    }

    /**
     * Type 0 rows hold students and use the child layout; type 1 rows hold family members and use
     * the parent layout. convert relies on this pairing.
     */
    init {
        addItemType(TYPE_LEVEL_0, R.layout.recycle_item_shuttle_child)
        addItemType(TYPE_LEVEL_1, R.layout.recycle_item_shuttle_parent)
    }

    override fun convert(helper: BaseRcViewHolder, item: MultiItemEntity) {
        when(helper.itemViewType){
            TYPE_LEVEL_0 ->{
                // Type 0 items must be ChildBean, or the cast throws.
                val childBean = item as ShuttleBean.ChildBean
                helper.setImageURI(R.id.iv_shuttle_item_photo, childBean.studentPhoto, false, R.mipmap.default_avatar)
                helper.getView<View>(R.id.iv_shuttle_item_photo).setOnClickListener {
                    showPic(childBean.studentPhoto)
                }
                // The temporary-pickup label's visibility follows temporaryCount > 0, so a row
                // with 0 temporary pickers is not shown the same way as one with 2.
                helper.setText(R.id.tv_shuttle_item_name, childBean.studentName)
                    .setText(R.id.tv_shuttle_item_family, String.format(Locale.CHINA, "家长%d人", childBean.parentCount))
                    .setText(R.id.tv_shuttle_item_temporary, String.format(Locale.CHINA, "临时接送人%d人", childBean.temporaryCount))
                    .setGone(R.id.tv_shuttle_item_temporary, childBean.temporaryCount > 0)
                val arrow = helper.getView<View>(R.id.tv_shuttle_item_arrow)
                // Arrow rotation and divider are reset from isExpanded on every bind, because a
                // recycled row may still carry another student's state.
                if (childBean.isExpanded) {
                    arrow.rotation = -90f
                    helper.setGone(R.id.v_shuttle_item_line, false)
                } else {
                    arrow.rotation = 90f
                    helper.setGone(R.id.v_shuttle_item_line, true)
                }
                arrow.setOnClickListener {
                    // The position is read at click time because expanding or collapsing earlier
                    // rows shifts later rows after they were bound.
                    val pos = helper.adapterPosition
                    if (childBean.isExpanded) {
                        collapse(pos)
                        it.rotation = -90f
                        helper.setGone(R.id.v_shuttle_item_line, true)
                    } else {
                        expand(pos)
                        it.rotation = 90f
                        helper.setGone(R.id.v_shuttle_item_line, false)
                    }
                }
            }
            TYPE_LEVEL_1 -> {
                // Type 1 items must be FamilyListBean, or the cast throws.
                val familyListBean = item as ShuttleBean.ChildBean.FamilyListBean
                helper.getView<View>(R.id.cl_shuttle_item_parent).setOnClickListener {
                    // With no phone the tap does nothing; ACTION_DIAL opens the dialer with the
                    // number filled in but does not place the call.
                    if (familyListBean.phone != null) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${familyListBean.phone}"))
                        mContext.startActivity(intent)
                    }
                }
                // A null photo falls back to the default avatar, with no preview: a recycled row
                // drops the listener of the person it showed before.
                helper.getView<View>(R.id.iv_shuttle_item_photo).setOnClickListener(null)
                familyListBean.parentPhoto?.let { photo ->
                    helper.setImageURI(R.id.iv_shuttle_item_photo, photo, false, R.mipmap.default_avatar)
                    helper.getView<View>(R.id.iv_shuttle_item_photo).setOnClickListener {
                        showPic(photo)
                    }
                } ?: helper.setImageResource(R.id.iv_shuttle_item_photo, R.mipmap.default_avatar)
                helper.setText(R.id.tv_shuttle_item_name, familyListBean.parentName)
                    .setText(R.id.tv_shuttle_item_phone, String.format(Locale.CHINA, "手机：%s", familyListBean.phone))
                    .setText(R.id.tv_shuttle_item_type, familyListBean.userType)
            }
        }
    }

    /**
     * Previews one photo by wrapping the path in a single-item LocalMedia list and starting at
     * index 0; the cast throws if mContext is not an Activity.
     */
    private fun showPic(path: String) {
        val media = LocalMedia()
        media.path = path
        (mContext as Activity).previewPhotos(0, listOf(media))
    }
}
