/*
 * Binds a mixed list of Item rows into a single row layout that contains three sections: abnormal
 * status, entry and exit. For each item, the when picks the matching section, shows it with
 * setGone and hides the other two, then fills in its views. setGone's boolean means shown, as the
 * divider logic at the end relies on. Entry and exit photos load into thumbnails that open a full
 * preview when tapped. When there is no photo, the image and click listener are cleared so a
 * recycled row does not show or open another row's picture.
 */
package com.rensatro.androidteacherside.ui.attendance.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.util.previewPhotos
import com.luck.picture.lib.entity.LocalMedia

class AttendanceDetailFlagAdapter : BaseRcQuickAdapter<Item>(R.layout.recycle_item_attendance_detail_flag) {


    override fun convert(helper: BaseRcViewHolder, item: Item) {

        //前状态
        val abnormalImg = helper.getView<ImageView>(R.id.abnormal_img)
        val abnormalText = helper.getView<TextView>(R.id.abnormal_text)
        //入园
        val intoTimeText = helper.getView<TextView>(R.id.into_time_text)
        val studentStatusText = helper.getView<TextView>(R.id.student_status_text)
        val intoImg = helper.getView<ImageView>(R.id.into_img)
        //离园
        val outTimeText = helper.getView<TextView>(R.id.out_time_text)
        val acceptNameText = helper.getView<TextView>(R.id.accept_name_text)
        val outImg = helper.getView<ImageView>(R.id.out_img)

        // Item is sealed, so this when needs no else branch for the subclasses it covers.
        when (item) {
            is AbnormalItem -> {
                helper.setGone(R.id.abnormal_layout, true)
                helper.setGone(R.id.into_layout, false)
                helper.setGone(R.id.out_layout, false)

                abnormalImg.setImageResource(item.photo)
                // An Int is treated as a string resource id by setText, and a String is shown as
                // is. Content of any other type leaves the previous text in place.
                when (item.content) {
                    is Int -> abnormalText.setText(item.content)
                    is String -> abnormalText.text = item.content
                }

                // contentColor is a color resource id resolved through ContextCompat, not a raw
                // ARGB value.
                abnormalText.setTextColor(ContextCompat.getColor(mContext, item.contentColor))
            }
            is IntoItem -> {
                helper.setGone(R.id.abnormal_layout, false)
                helper.setGone(R.id.into_layout, true)
                helper.setGone(R.id.out_layout, false)

                intoTimeText.text = item.time
                studentStatusText.text = item.status
                val photo = item.photo
                // Covers both a null and a blank photo, so an empty string never reaches load.
                if (!photo.isNullOrBlank()) {
                    intoImg.load(photo)
                    // The listener reads item.photo when tapped and wraps it in a single
                    // LocalMedia for previewPhotos, opened at index 0.
                    intoImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            val media = LocalMedia()
                            media.path = item.photo
                            (mContext as Activity).previewPhotos(0, listOf(media), "weidou/qinziquan")
                        }
                    })
                } else {
                    // Clearing the drawable and listener stops a recycled view from keeping a
                    // previous row's photo and tap action.
                    intoImg.setImageDrawable(null)
                    intoImg.setOnClickListener(null)
                }
            }
            is OutItem -> {
                helper.setGone(R.id.abnormal_layout, false)
                helper.setGone(R.id.into_layout, false)
                helper.setGone(R.id.out_layout, true)

                outTimeText.text = item.time
                // The name is inserted into the attendance_accept_name format string, not shown on
                // its own.
                acceptNameText.text = mContext.getString(R.string.attendance_accept_name, item.name)
                val photo = item.photo

                // The exit photo follows the same load, preview and clear rules as the entry
                // photo.
                if (!photo.isNullOrBlank()) {
                    outImg.load(photo)
                    outImg.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            val media = LocalMedia()
                            media.path = item.photo
                            (mContext as Activity).previewPhotos(0, listOf(media), "weidou/qinziquan")
                        }
                    })
                } else {
                    outImg.setImageDrawable(null)
                    outImg.setOnClickListener(null)
                }
            }
        }

        // Every row shows the divider except the last.
        helper.setGone(R.id.divider, helper.adapterPosition != itemCount - 1)
    }
}
