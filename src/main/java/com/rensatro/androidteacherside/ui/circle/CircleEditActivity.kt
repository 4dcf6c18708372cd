/*
 * Activity that lets a user mark images of one circle article for deletion and submit them with a
 * chosen reason. The caller launches it through start. initData wires a text list and an image
 * grid, then asks the presenter for the article. getEditCircleContentSuccess fills both views from
 * the same item list and stores the reason list. Tapping an image toggles its URL in
 * deleteImageList and flags the matching items, which the text list then shows struck through.
 * Confirm puts the selected URLs and reasons into hashMap, sends it through saveCircleArticle, and
 * the screen closes when saveCircleEditSuccess is called.
 */
package com.rensatro.androidteacherside.ui.circle

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleEditBean
import com.rensatro.androidteacherside.model.DeleteReason
import com.rensatro.androidteacherside.ui.circle.presenter.CirclePresenter
import com.rensatro.androidteacherside.ui.circle.view.CircleView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.load

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ReasonForDeleteImgDialog

class CircleEditActivity(override val contentLayout : Int = R.layout.activity_circle_edit) : MvpActivity<CirclePresenter>(), CircleView {
    companion object {
        /**
         * Puts four extras on the intent, and initData reads id, title and photo back. Request
         * code 200 is what the caller sees in its onActivityResult.
         */
        fun start(activity: Activity, position: Int, id: Int, title: String, photo: String) {
            val intent = Intent(activity, CircleEditActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            intent.putExtra("photo", photo)
            activity.startActivityForResult(intent, 200)
        }
    }

    private val content by bindView<RecyclerView>(this, R.id.content)
    private val image by bindView<GridView>(this, R.id.image)
    private val cancel by bindView<View>(this, R.id.cancel)
    private val confirm by bindView<View>(this, R.id.confirm)
    private val avatar by bindView<CircleImageView>(this, R.id.iv_avatar)

    private lateinit var contentAdapter: BaseRcQuickAdapter<CircleBean.Item>//圈子内容adapter
    private lateinit var imageGridAdapter: BbAdapter<String>//图片gridview
    /**
     * Same list object that is handed to contentAdapter, so changing isDelete here changes what
     * the text list draws on its next bind.
     */
    private lateinit var mCircleItem: List<CircleBean.Item>
    private lateinit var deleteImageSb: StringBuilder
    /**
     * URLs of the selected images, in the order they were tapped; confirm builds picture_url from
     * this order.
     */
    private var deleteImageList: ArrayList<String> = ArrayList()
    /**
     * Reason ids from the last dialog answer, passed into the dialog again on the next confirm.
     */
    private var ids: String = ""
    /**
     * Assigned only when the server returns a reasonList, and read by confirm, so it must be set
     * before a selection is confirmed.
     */
    private lateinit var mReasonList: List<DeleteReason>
    /**
     * Request parameters built up over the activity's life; each confirm overwrites picture_url,
     * reason_ids and reason, while article_id is set once.
     */
    private val hashMap: HashMap<String, String> = HashMap<String, String>()

    public override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        title = intent.getStringExtra("title")
        val id = intent.getIntExtra("id", -1)
        val photo = intent.getStringExtra("photo")

        content.layoutManager = LinearLayoutManager(this@CircleEditActivity)
        // Every row gets a transparent bottom offset of main_shudu_item_padding, which works only
        // as spacing between rows.
        content.addItemDecoration(object : UniversalItemDecoration(true) {
            private val margin: Int = resources.getDimensionPixelSize(R.dimen.main_shudu_item_padding)
            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().also {
                    it.bottom = margin
                    it.decorationColor = ContextCompat.getColor(this@CircleEditActivity, R.color.transparent) }
            }
        })
        contentAdapter = object : BaseRcQuickAdapter<CircleBean.Item>(R.layout.recycle_item_circle_edit_content) {
            override fun convert(helper: BaseRcViewHolder, item: CircleBean.Item) {
                setContent(helper, item, item.isDelete)
            }

            // With a non-empty payload list, the first payload is cast to Boolean and only the
            // text styling is redone, skipping convert.
            override fun onBindViewHolder(holder: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                if (payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads)
                    return
                } else {
                    val item = getItem(position)
                    if (item != null) {
                        setContent(holder, item, payloads[0] as Boolean)
                    }
                }
            }

            // If delete is true, the whole text gets hint_col and a strikethrough. Otherwise it
            // gets content_col, and each non-blank theme is coloured at its first case-sensitive
            // match. Example: content "Spring trip #art" with theme "#art" gives start 12 and end
            // 16. Later repeats of a theme stay uncoloured, and themes that are not found are
            // skipped.
            private fun setContent(helper: BaseRcViewHolder, item: CircleBean.Item, delete: Boolean) {
                val circleContent: TextView = helper.itemView as TextView
                val sb: SpannableStringBuilder = SpannableStringBuilder(item.content)
                if (delete) {
                    circleContent.setTextColor(ContextCompat.getColor(mContext, R.color.hint_col))
                    sb.setSpan(StrikethroughSpan(), 0, item.content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    circleContent.setTextColor(ContextCompat.getColor(mContext, R.color.content_col))
                    if (item.themeList.isNotEmpty()) {
                        for (it in item.themeList.filter{ !it.theme.isBlank() }) {
                            val start = item.content.indexOf(it.theme, 0, false)
                            if (start < 0) continue
                            val end = start + it.theme.length
                            val span = ForegroundColorSpan(Color.parseColor("#FF5FAEFF"))
                            sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                circleContent.text = sb
            }
        }
        content.adapter = contentAdapter

        imageGridAdapter = object : BbAdapter<String>(this@CircleEditActivity, R.layout.grid_item_circle_edit_image) {
            override fun convert(holder: ViewHolder, item: String) {
                holder.getView<ImageView>(R.id.image).load(item, placeholder = R.mipmap.circle_item_photo_default)
                // chose is read from deleteImageList on every convert call, so the selected state
                // survives the cell being rebound.
                var chose = deleteImageList.contains(item)
                holder.getView<TextView>(R.id.delete_text).visibility = if (chose) View.VISIBLE else View.INVISIBLE
                // The listener captures the local chose, so taps on the same cell alternate
                // between select and deselect. Every item with an equal pictureUrl is flipped, so
                // duplicate URLs change together.
                holder.getView<ImageView>(R.id.image).setOnClickListener {
                    if (!chose) {
                        holder.getView<TextView>(R.id.delete_text).visibility = View.VISIBLE
                        chose = true
                        deleteImageList.add(item)
                        mCircleItem.forEach {
                            if (TextUtils.equals(it.pictureUrl, item)) {
                                it.isDelete = true
                            }
                        }
                    } else {
                        holder.getView<TextView>(R.id.delete_text).visibility = View.INVISIBLE
                        chose = false
                        deleteImageList.remove(item)
                        mCircleItem.forEach {
                            if (TextUtils.equals(it.pictureUrl, item)) {
                                it.isDelete = false
                            }
                        }
                    }
                    // Passes the same mutated list back to the adapter, then a full redraw shows
                    // the new strikethrough state.
                    contentAdapter.replaceData(mCircleItem)
                    contentAdapter.notifyDataSetChanged()
                }
            }
        }
        image.adapter = imageGridAdapter

        cancel.setOnClickListener {
            finish()
        }
        confirm.setOnClickListener {
            // A fresh builder on each confirm, so URLs from an earlier confirm are not carried
            // over.
            deleteImageSb = StringBuilder()
            // One URL is sent as is. Two or more are each followed by ';', including the last:
            // "a.jpg;b.jpg;". With no selection the screen just closes without a request.
            if (deleteImageList.size == 1) {
                deleteImageSb.append(deleteImageList[0])
                hashMap.put("picture_url", deleteImageSb.toString())
                // The callback runs after the user picks reasons. It stores them in hashMap and
                // only then sends the save request.
                ReasonForDeleteImgDialog.show(this@CircleEditActivity, ids, mReasonList) { reasonIds, reason ->
                    ids = reasonIds
                    hashMap.put("reason_ids", reasonIds)
                    hashMap.put("reason", reason)

                    presenter?.saveCircleArticle(hashMap)
                }
            } else if (deleteImageList.size > 1) {
                // Same flow as the single case; only the format of picture_url differs.
                for (temp in deleteImageList) {
                    deleteImageSb.append("$temp;")
                }
                hashMap.put("picture_url", deleteImageSb.toString())
                ReasonForDeleteImgDialog.show(this@CircleEditActivity, ids, mReasonList) { reasonIds, reason ->
                    ids = reasonIds
                    hashMap.put("reason_ids", reasonIds)
                    hashMap.put("reason", reason)
                    presenter?.saveCircleArticle(hashMap)
                }
            } else {
                finish()
            }
        }
        // Falls back to "-1" when the intent has no id extra.
        hashMap.put("article_id", id.toString())
        avatar.load(photo, placeholder = R.mipmap.default_avatar)
        // The response comes back through getEditCircleContentSuccess, which sets the lateinit
        // fields the click handlers rely on.
        presenter.editCircleArticle(id)
    }

    /**
     * The grid gets one URL per item in list order, so grid position i matches item i, and a
     * repeated URL shows twice. A null data or null list leaves both views and mCircleItem unset.
     */
    override fun getEditCircleContentSuccess(data: CircleEditBean?) {
        if (data!=null && data.list != null) {
            mCircleItem = data.list!!
            contentAdapter.setNewData(data.list)
            val imageUrl = arrayListOf<String>()
            for (temp in data.list!!) {
                imageUrl.add(temp.pictureUrl)
            }
            imageGridAdapter.setData(imageUrl)
        }
        if (data!=null && data.reasonList != null) {
            mReasonList = data.reasonList!!
        }
    }

    /**
     * Closes the screen once the presenter reports that the save succeeded.
     */
    override fun saveCircleEditSuccess() {
        finish()
    }
}
