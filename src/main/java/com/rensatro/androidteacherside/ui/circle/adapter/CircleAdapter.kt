/*
 * Binds each circle post to a list row: a date header, author, delete button, text with tappable
 * theme links, counters, comments, a photo grid or a video cover, and an attachment entry. convert
 * treats a row's data index as its adapter position minus one. It compares each item's headerDate
 * with the items before and after it to decide the header and bottom-divider flags and the
 * itemView tag. The photo grid is a nested adapter whose expand state lives in locals that the
 * cell click handlers capture. So every rebind starts collapsed again.
 */
package com.rensatro.androidteacherside.ui.circle.adapter

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.ui.circle.CircleLibraryActivity
import com.rensatro.androidteacherside.ui.circle.dialog.CircleLibraryContentDialog
import com.rensatro.androidteacherside.weidget.CircleCommentView
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.previewPhotos
import com.rensatro.wd.library.util.TimeUtils
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.widget.UnscrollableGridView
import com.luck.picture.lib.entity.LocalMedia

class CircleAdapter : BaseRcQuickAdapter<CircleBean.Item>(R.layout.recycle_item_circle) {

    override fun convert(helper: BaseRcViewHolder, item: CircleBean.Item) {
        helper.itemView.contentDescription = item.headerDate
        helper.setText(R.id.tv_date, item.headerDate)
        // Position 1 is the first data row. getItem(adapterPosition - 2) is the previous item and
        // getItem(adapterPosition) is the next one, because data index equals position minus one.
        val adapterPosition = helper.adapterPosition
        when (adapterPosition) {
            1 -> {
                //第一个元素
                helper.setGone(R.id.tv_date, true)
                // The tag records which of the three header cases applied, so code that reads
                // itemView.tag can tell a first header, a new-date header and a repeated date
                // apart.
                helper.itemView.tag = FIRST_STICKY_VIEW
            }
            else -> {
                Common.log.e("this:$adapterPosition-${item.headerDate},previous：${adapterPosition - 1}-${getItem(
                        adapterPosition - 2)?.headerDate}")
                // The header flag is true only when the date changes. For example, with dates A,
                // A, B the rows get true, false, true and the tags HAS, NONE, HAS after the first.
                if (item.headerDate == getItem(adapterPosition - 2)?.headerDate) {
                    helper.setGone(R.id.tv_date, false)
                    helper.itemView.tag = NONE_STICKY_VIEW
                } else {
                    helper.setGone(R.id.tv_date, true)
                    helper.itemView.tag = HAS_STICKY_VIEW
                }
            }
        }

        // gone is true when the next item has the same date. The last row has no next item, so it
        // always passes true for v_bottom.
        val gone = if (helper.adapterPosition != itemCount - 1) {
            item.headerDate == getItem(helper.adapterPosition)?.headerDate
        } else
            false
        helper.setGone(R.id.v_bottom, !gone)

        helper.setImageURI(R.id.iv_avatar, item.userPhoto, true, R.mipmap.default_avatar)
        helper.setText(R.id.tv_name, item.createName)
        helper.setText(R.id.tv_type, item.createType)
        helper.getView<TextView>(R.id.tv_type).visibility = View.GONE
        if (item.createTypeCode == 3) {
            if (item.auditDate > 0) {
                // Delete is offered only within 5 * 60 * 1000 = 300000 ms of auditDate. An item
                // audited 4 minutes ago (240000 ms) keeps it. An auditDate of zero or less always
                // shows it.
                helper.setVisible(R.id.tv_delete, System.currentTimeMillis() - item.auditDate < 5 * 60 * 1000)
            } else {
                helper.setVisible(R.id.tv_delete, true)
            }
            helper.setVisible(R.id.tv_time, false)
        } else {
            helper.setVisible(R.id.tv_delete, true)
            helper.setVisible(R.id.tv_time, true)
            helper.setText(R.id.tv_time, TimeUtils.formatHourMinute(item.createDate))
        }

        helper.addOnClickListener(R.id.tv_delete)

        val tvContent = helper.getView<TextView>(R.id.tv_content)
        // A transparent highlight stops the whole text from flashing when a theme link is tapped.
        tvContent.highlightColor = Color.TRANSPARENT
        val spannableString = SpannableStringBuilder(item.content)
        if (item.themeList.isNotEmpty()) {
            // Blank themes are dropped because indexOf("") returns 0, which would make a
            // zero-length link at the start.
            val themeList = item.themeList.filter {
                it.theme.isNotBlank()
            }
            themeList.forEach {
                setLinkText(spannableString, it.theme) {
                    CircleLibraryContentDialog.show(mContext as BaseActivity, it.courseDetailId)
                }
            }
        }
        // LinkMovementMethod is what passes touches to the ClickableSpans. Without it the theme
        // links would not react.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = spannableString
        // This runs after the createTypeCode == 3 branch and makes the final call on tv_time: it
        // is shown only for createTypeCode 1.
        if (item.createTypeCode == 1) {
            helper.setVisible(R.id.tv_time, true)
            helper.setText(R.id.tv_time, TimeUtils.formatHourMinute(item.createDate))
        } else {
            helper.setVisible(R.id.tv_time, false)
        }
        helper.setText(R.id.tv_publish_people, item.pushCount.toString())
        helper.addOnClickListener(R.id.tv_publish_people)
        val tvComment = helper.getView<TextView>(R.id.tv_comment)
        tvComment.text = item.commentCount.toString()
        helper.addOnClickListener(R.id.tv_comment)
        val circleCommentLayout = helper.getView<CircleCommentView>(R.id.ccv_comment_content)
        circleCommentLayout.setData(tvComment, item.id, item.commentList)
        val cbLike = helper.getView<CheckBox>(R.id.cb_like)
        cbLike.text = item.likeCount.toString()
        cbLike.isChecked = item.liked
        helper.addOnClickListener(R.id.cb_like)

        val photoView = helper.getView<UnscrollableGridView>(R.id.ngv_picture_item_item_content_growth_fmt)
        val videoView = helper.getView<RelativeLayout>(R.id.rl_video_item_item_content_growth_fmt)
        // These locals are captured by the grid's cell handlers. expanded and hiddenImageCount are
        // read in the nested convert, and the "+N" click updates photoAdapter.
        var expanded = false
        var hiddenImageCount = 0
        var photoAdapter: BbAdapter<LocalMedia>? = null
        //图片
        if (item.videoUrl.isEmpty()) {
            val localList = item.pictureList.map { path ->
                val media = LocalMedia()
                media.compressPath = path
                media.path = path
                media
            }.toList()

            photoAdapter = object :
                    BbAdapter<LocalMedia>(mContext, *intArrayOf(R.layout.grid_item_circle_add_photo_and_cover)) {

                override fun convert(helper: ViewHolder, media: LocalMedia) {
                    val imgPath = when {
                        media.isCut && !media.isCompressed -> {
                            // 裁剪过
                            media.cutPath
                        }
                        media.isCompressed && !(media.isCut && !media.isCompressed) -> {
                            // 压缩过
                            media.compressPath
                        }
                        else -> {
                            // 原图
                            media.path
                        }
                    }

                    helper.setImageByUrl(R.id.iv_photo, imgPath)

                    // Preview uses the cell position against the full localList. This works
                    // because the collapsed grid shows the first nine items in the same order.
                    helper.setOnClickListener(R.id.iv_photo) { v ->
                        (mContext as Activity).previewPhotos(helper.position, localList, "/weidou/qinziquan")
                    }

                    // 超过9张时，第9张上显示剩余数量，点击后展开全部
                    helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover).visibility = View.GONE
                    if (!expanded && helper.position == 8 && hiddenImageCount > 0) {
                        val coverView = helper.getView<FrameLayout>(R.id.grid_item_circle_add_photo_cover)
                        coverView.visibility = View.VISIBLE
                        val pageView = helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages)
                        // hiddenImageCount counts the ninth picture too. With 12 pictures it is 12
                        // - 8 = 4, so the ninth cell reads "+4".
                        pageView.text = "+$hiddenImageCount"
                        helper.getView<TextView>(R.id.grid_item_circle_add_photo_rest_pages).setOnClickListener { v ->
                            expanded = true
                            // Expanding swaps in the full list. notifyDataSetChanged here refers
                            // to the nested adapter's own override.
                            photoAdapter?.setData(localList)
                            notifyDataSetChanged()
                        }
                    }
                }

                override fun setImageByUrl(imageView: ImageView, url: String) {
                    imageView.load(url)
                }

                override fun notifyDataSetChanged() {
                    super.notifyDataSetChanged()
                    // The grid is hidden whenever its adapter has no cells, including after a
                    // refresh.
                    photoView.visibility = if (count == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }

            // Only more than nine pictures are truncated. Exactly nine are shown in full with no
            // cover.
            if (localList.size > 9) {
                hiddenImageCount = localList.size - 8
                photoAdapter.setData(localList.subList(0, 9))
            } else {
                photoAdapter.setData(localList)
            }

            photoView.adapter = photoAdapter
            photoView.visibility = if (localList.isEmpty()) View.GONE else View.VISIBLE
            videoView.visibility = View.GONE
        } else {
            //视频
            helper.setImageURI(R.id.iv_video_item_item_content_growth_fmt, if (item.pictureList.isEmpty()) item.videoUrl else item.pictureList[0],
                    placeholder = R.mipmap.circle_item_photo_default)
            videoView.visibility = View.VISIBLE
            photoView.visibility = View.GONE
            helper.addOnClickListener(R.id.rl_video_item_item_content_growth_fmt)
        }

        val attachLayout = helper.getView<View>(R.id.number_layout)
        if (item.attachmentCount == 0) {
            attachLayout.visibility = View.GONE
            // The listener is cleared so a recycled row with no attachments does not keep a
            // previous item's click.
            attachLayout.setOnClickListener(null)
        } else {
            attachLayout.visibility = View.VISIBLE
            helper.setText(R.id.number, R.string.circle_library_number, item.attachmentCount)
            attachLayout.setOnClickListener {
                // A null attachmentList makes the click do nothing, even when attachmentCount is
                // non-zero.
                item.attachmentList?.also { attachmentList ->
                    CircleLibraryActivity.start(mContext, item.attachmentCount, attachmentList)
                }
            }
        }
    }

    /**
     * Only the first occurrence of match is linked, with a click span and a colour span over the
     * same range. Text that does not contain match is left unchanged.
     */
    private fun setLinkText(spannableString: SpannableStringBuilder, match: String, body: () -> Unit) {
        val content = spannableString.toString()
        val start = content.indexOf(match)
        val end = start + match.length
        if (start >= 0) {
            val color = Color.parseColor("#FF5FAEFF")
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    body()
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * 设置列表数据
     */
    fun setList(data: List<CircleBean.Item>?) {
        // Replaces the whole list, passing null through to setNewData.
        setNewData(data)
    }

    /**
     * 添加列表数据
     */
    fun addList(data: List<CircleBean.Item>?) {
        // Appends to the current list; null is ignored.
        data?.also {
            addData(it)
        }
    }

    /**
     * The values stored in itemView.tag for the three date-header cases set in convert.
     */
    companion object {

        /**
         * 第一个section
         */
        const val FIRST_STICKY_VIEW = 1

        /**
         * 在列表中出现第一次的section
         */
        const val HAS_STICKY_VIEW = 2

        /**
         * 在列表中不是第一次的section，可重复
         */
        const val NONE_STICKY_VIEW = 3

    }

}
