/*
 * Binds each CircleBean.Item into one row of the student detail list. A row holds a divider, a
 * selection checkbox, an avatar and name, content text with clickable theme links, either a
 * nine-grid of pictures or a video cover, an edit button and an attachment counter. Checkbox
 * clicks write the new state back into the item and tell the activity whether every item in the
 * adapter's data is now checked. Theme links open a content dialog, pictures open a previewer, the
 * video cover plays the video, and the counter opens the library activity with the item's
 * attachments.
 */
package com.rensatro.androidteacherside.ui.circle.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.ui.circle.CircleLibraryActivity
import com.rensatro.androidteacherside.ui.circle.CircleStudentDetailActivity
import com.rensatro.androidteacherside.ui.circle.dialog.CircleLibraryContentDialog
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.playVideo
import com.rensatro.wd.library.util.previewPhotos
import com.rensatro.wd.library.widget.ninegrid.NineGridView
import com.rensatro.wd.library.widget.ninegrid.NineGridViewAdapter
import com.luck.picture.lib.entity.LocalMedia

class CircleStudentDetailAdapter(private val activity: CircleStudentDetailActivity) : BaseRcQuickAdapter<CircleBean.Item>(R.layout.recycle_item_circle_student_detail) {
    override fun convert(helper: BaseRcViewHolder, item: CircleBean.Item) {
        // The bottom divider shows only when a next item exists and shares this item's headerDate;
        // the last row always hides it, so getItem is never asked for a position past the end.
        // Example: headerDates A, A, B show the divider on row 0 and hide it on rows 1 and 2.
        helper.setVisible(R.id.v_bottom, if (helper.adapterPosition != itemCount - 1) {
            val nextItem = getItem(helper.adapterPosition + 1)
            item.headerDate == nextItem?.headerDate
        } else false)
        //设置选中状态显示
        val checkBox = (helper.getView(R.id.cb_select) as CheckBox).apply {
            visibility = View.VISIBLE//显示选框
            isChecked = item.isChecked//初始化选中状态
        }
        // The listener reads isChecked after the toggle and stores it in the item, because
        // recycled rows are rebound from item.isChecked. Checking passes true to setRightSelect
        // only when no unchecked item remains in data; unchecking always passes false.
        checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isChecked = checkBox.isChecked
                if (item.isChecked) {
                    val have = data.firstOrNull { !it.isChecked }
                    activity.setRightSelect(have == null)
                } else {
                    //有一人选中为未选中则父级为未选中
                    activity.setRightSelect(false)
                }
            }

        })
        //点击外围为cb选中点击
        (checkBox.parent as View).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkBox.performClick()
            }
        })
        helper.setImageURI(R.id.iv_avatar, item.userPhoto, true)
        helper.setText(R.id.tv_name, item.createType)
        /*
        * 设置文本个人
        * */
        val contentText = helper.getView(R.id.tv_content) as TextView
        // A transparent highlight stops a pressed link from drawing a colored background.
        contentText.highlightColor = Color.TRANSPARENT
        val spannable = SpannableStringBuilder(item.content)
        if (item.themeList.isNotEmpty()) {
            // Blank themes are skipped, and each remaining theme is linked only at its first
            // occurrence in the content.
            item.themeList.filter { it.theme.isNotBlank() }
                    .forEach { theme ->
                        spannable.setLinkText(theme.theme) {
                            CircleLibraryContentDialog.show(mContext as BaseActivity, theme.courseDetailId)
                        }
                    }
        }
        // Taps on a ClickableSpan reach its onClick only with LinkMovementMethod set.
        contentText.movementMethod = LinkMovementMethod.getInstance()
        contentText.text = spannable
        /*
        * 封面规则
        * 	没视频
        *        九格显示
        * 	有视频
        *        第一张图片 》》 视频第一帧 》》 默认背景图
        * */
        val photoViewGroup = helper.getView(R.id.ngv_picture_item_item_content_growth_fmt) as NineGridView
        val videoView = helper.getView(R.id.rl_video_item_item_content_growth_fmt) as View
        if (item.videoUrl.isEmpty()) {//if no video
            // Each picture URL becomes a LocalMedia with both compressPath and path set to that
            // URL.
            photoViewGroup.adapter = object : NineGridViewAdapter(mContext, item.pictureList.map {
                LocalMedia().apply { compressPath = "$it";path = it }
            }) {
                override fun onImageItemClick(position: Int, imageInfo: MutableList<LocalMedia>) {
                    activity.previewPhotos(position, imageInfo, "/weidou/qinziquan")
                }

                override fun loadImage(image: ImageView, url: String) {
                    image.load(url, placeholder = R.mipmap.circle_item_photo_default)

                }
            }
            photoViewGroup.visibility = View.VISIBLE
            videoView.visibility = View.GONE
        } else {
            //视频封面获取
            helper.setImageURI(R.id.iv_video_item_item_content_growth_fmt, if (item.pictureList.isNotEmpty()) "${item.pictureList[0]}" else item.videoUrl, placeholder = R.color.black)
            videoView.visibility = View.VISIBLE
            photoViewGroup.visibility = View.GONE
            helper.getView<View>(R.id.rl_video_item_item_content_growth_fmt).setOnClickListener {
                activity.playVideo(mediaUrl = item.videoUrl)
            }
        }
        //编辑
        helper.addOnClickListener(R.id.edit_layout)
        //查看附件
        val numberLayout = helper.getView(R.id.number_layout) as View
        if (item.attachmentCount == 0) {//没有附件
            numberLayout.visibility = View.GONE
            // The listener is cleared so a recycled row with zero attachments keeps no earlier
            // handler.
            numberLayout.setOnClickListener(null)
        } else {//有附件
            numberLayout.visibility = View.VISIBLE
            helper.setText(R.id.number, R.string.circle_student_detail_list_number, item.attachmentCount)
            // A null attachmentList makes the tap do nothing; the count passed on comes from
            // attachmentCount, not from the list size.
            numberLayout.setOnClickListener {
                item.attachmentList?.let {
                    CircleLibraryActivity.start(mContext, item.attachmentCount, it)
                }

            }
        }


    }

    //给文本中首次出现的内容设置点击事件和颜色
    private fun SpannableStringBuilder.setLinkText(content: String, body: () -> Unit) {
        // indexOf finds only the first match. When the text is absent, start is -1 and no span is
        // set. Example: in "read a book", "book" gives start 7 and end 11.
        val start = toString().indexOf(content)
        val end = content.length + start
        if (start >= 0) {
            val color = Color.parseColor("#FF5FAEFF")
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    body()
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from being
            // colored or linked.
            setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

}
