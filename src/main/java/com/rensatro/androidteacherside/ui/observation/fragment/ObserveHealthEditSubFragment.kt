/*
 * Edits one child's observation record for a child item. It loads the question targets, teacher
 * photos, weidou photos and suggestion for the chosen date range through ObservationPresenter, and
 * the results come back through the ObservationView callbacks. Answers build up as "id=value;"
 * text in questionSb, with height and weight also kept in their own fields. autoWriteFeedback
 * fills the suggestion box from feedback templates, which must have arrived through
 * getObserveItemQuestionFeedBackSucc first. Save and send both pass checkAnswer, then saveOrSend
 * fills the shared ObserveSaveBean and uploadTeacherPhoto uploads local teacher images before the
 * bean goes to the presenter.
 */
package com.rensatro.androidteacherside.ui.observation.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ObserveItemQuestionBean
import com.rensatro.androidteacherside.model.ObserveRecordFeedbackBean
import com.rensatro.androidteacherside.model.ObserveSaveBean
import com.rensatro.androidteacherside.ui.observation.ObserveRecordEditInfoActivity
import com.rensatro.androidteacherside.ui.observation.WeidouPhotoActivity
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.adapter.GridViewAdapter
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.TimeUtils
import com.rensatro.wd.library.widget.UnscrollableGridView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as both the view for ObservationPresenter and the single click listener for the date, save,
 * send and weidou buttons.
 */
public class ObserveHealthEditSubFragment : MvpFragment<ObservationPresenter>(), ObservationView, View.OnClickListener {

    companion object {
        const val CHILD_ITEM_ID = "child_item_id"
        const val STUDENT_ID = "student_id"
        const val STUDENT_NAME = "student_name"
        const val FROM_MAINITEM_OVER = "from_mainitem_over"
        const val FROM_MONTH_OVERVIEW = "from_month_overview"
        const val COME_FROM_FIRST_MAINITEM_OVER = "oome_from_first_mainitem_over"
        const val UPDATE_KEY = "update"

        /**
         * Packs every argument into the fragment's Bundle. The lazy fields below read them back on
         * first use.
         */
        fun getInstance(childItemId: Int, studentId: Int, studentName: String, fromMainItemOver: Boolean,
                        comeFromFirstMainItemOver: Boolean, fromMonthOverview:Boolean): ObserveHealthEditSubFragment {
            val fragment = ObserveHealthEditSubFragment()
            val bundle = Bundle()
            bundle.putInt(CHILD_ITEM_ID, childItemId)
            bundle.putInt(STUDENT_ID, studentId)
            bundle.putString(STUDENT_NAME, studentName)
            bundle.putBoolean(FROM_MAINITEM_OVER, fromMainItemOver)
            bundle.putBoolean(COME_FROM_FIRST_MAINITEM_OVER, comeFromFirstMainItemOver)
            bundle.putBoolean(FROM_MONTH_OVERVIEW, fromMonthOverview)
            fragment.arguments = bundle
            return fragment
        }

        //五大领域常量
        public const val TYPE_HEALTH = 1
        public const val TYPE_LANGUAGE = 2
        public const val TYPE_SOCIETY = 3
        public const val TYPE_SCIENCE = 4
        public const val TYPE_ART = 5
    }

    override val contentLayout: Int = R.layout.fragment_observe_health_edit_sub

    /**
     * Each lazy read happens once; when arguments is null the value falls back to 0, "" or false.
     */
    private val mChildItemId: Int by lazy { arguments?.getInt(CHILD_ITEM_ID) ?: 0 }
    private val mStudentId: Int by lazy { arguments?.getInt(STUDENT_ID) ?: 0 }
    private val mStudentName: String by lazy { arguments?.getString(STUDENT_NAME) ?: "" }
    private val mFromMainitenOver: Boolean by lazy { arguments?.getBoolean(FROM_MAINITEM_OVER, false) ?: false }
    private val mFromMonthOverview: Boolean by lazy { arguments?.getBoolean(FROM_MONTH_OVERVIEW, false) ?: false }
    private val mComeFromFirstMainItemOver: Boolean by lazy { arguments?.getBoolean(COME_FROM_FIRST_MAINITEM_OVER, false) ?: false }
    internal val questionRecyclerview by bindView<RecyclerView>(R.id.frag_observe_health_edit_sub_recy)
    private val sendRecord by bindView<TextView>(R.id.frag_observe_healt_edit_sub_send)
    private val saveRecord by bindView<TextView>(R.id.frag_observe_healt_edit_sub_save)
    private val dateStart by bindView<TextView>(R.id.frag_observe_health_edit_sub_start_time)
    private val dateEnd by bindView<TextView>(R.id.frag_observe_health_edit_sub_end_time)
    internal val adviceEdittext by bindView<EditText>(R.id.frag_observe_healt_edit_sub_advice_edittext)
    private val toWeidouPhoto by bindView<TextView>(R.id.frag_observe_health_edit_sub_to_weidou_photo)
    internal val shrinkWeidouPhoto by bindView<TextView>(R.id.frag_observe_health_edit_sub_shrink_weidou_photo)
    internal val weidouPhotoTip by bindView<TextView>(R.id.frag_observe_health_edit_sub_weidou_photo_tip)
    internal val teacherPhotoGridView by bindView<UnscrollableGridView>(R.id.frag_observe_health_edit_sub_teacher_photo_gridview)
    private val weidouPhotoGridView by bindView<UnscrollableGridView>(R.id.frag_observe_health_edit_sub_weidou_photo_gridview)
    private val saveAndSendLayout by bindView<View>(R.id.frag_observe_healt_edit_sub_save_layout)
    private val title by bindView<View>(R.id.frag_observe_health_edit_sub_recy_title)
    private val titleTeacher by bindView<View>(R.id.frag_observe_health_edit_sub_teacher_photo_gridview_title)
    private val titleTeacherGridview by bindView<View>(R.id.frag_observe_health_edit_sub_teacher_photo_gridview_layout)
    private val titleAdvice by bindView<View>(R.id.frag_observe_healt_edit_sub_advice_edittext_title)
    private val layoutAdvice by bindView<View>(R.id.frag_observe_healt_edit_sub_advice_edittext_layout)
    private var mData: ObserveItemQuestionBean? = null
    /**
     * lateinit, and only getObserveItemQuestionFeedBackSucc assigns it, so reading it in
     * autoWriteFeedback before that callback throws UninitializedPropertyAccessException.
     */
    private lateinit var mFeedbackData: ObserveRecordFeedbackBean
    internal val mTeacherPhotos = ArrayList<LocalMedia>()
    internal var mWeidouPhotos = ArrayList<String>()
    /**
     * uploadTeacherPhoto uploads every grid item when the adapter count equals this cap, and all
     * but the last item otherwise.
     */
    internal val maxTeacherPhoto = 50
    /**
     * Reused across saves: saveOrSend and uploadTeacherPhoto overwrite its fields for each
     * request, and getObserveItemQuestionSucc presets weidou_photo.
     */
    internal val bean = ObserveSaveBean()
    /**
     * Holds question answers as "id=value;" entries; saveOrSend copies it rather than appending to
     * it.
     */
    internal var questionSb = StringBuilder()
    /**
     * checkAnswer rejects a save or send while either of these flags is false.
     */
    internal var heightValid = true
    internal var weightValid = true
    private var canLoad = true
    internal lateinit var mTeacherImgAdapter: GridViewAdapter<LocalMedia>
    internal lateinit var mWeidouImgAdapter: BbAdapter<LocalMedia>
    private lateinit var mTargetAdapter: BaseRcQuickAdapter<ObserveItemQuestionBean.Target>
    /**
     * Both stay -1 until set; saveOrSend uses them as the answer keys for height and weight.
     */
    internal var heightId = -1
    internal var weightId = -1
    var adviceChangeByTeacher = false
    internal var mStudetentHeight: String = ""
    internal var mStudentWeight: String = ""
    /**
     * Set to size - 2 whenever more than three weidou photos exist and only three are shown; for
     * example, 4 photos give 2.
     */
    var hiddenImageNum = 0
    internal var imageInfo: MutableList<LocalMedia> = mutableListOf()
    /**
     * Yes/no counts per targetId; autoWriteFeedback rebuilds the whole suggestion text from every
     * entry here.
     */
    val feedbbackMap = hashMapOf<Int, Result>()
    var alreadySend = false
    var weidouPhotoExpand = false
    internal val heightHandler = Handler()
    /**
     * When posted to their handlers, these append fixed keys 1 and 2 for height and weight to
     * questionSb, not heightId and weightId.
     */
    internal val heightDelayRun = Runnable { questionSb.append("1=$mStudetentHeight;") }
    internal val weightHandler = Handler()
    internal val weightDelayRun = Runnable { questionSb.append("2=$mStudentWeight;") }

    /**
     * The adapters are created before any load, because the success callbacks use the lateinit
     * adapters. Both date fields start at today's date.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initQuestionAdapter()
        initTeacherPhotoGridView()
        initWeidouPhotoGridView()
        dateStart.text = TimeUtils.formatDateTime(TimeUtils.currentDate)
        dateEnd.text = TimeUtils.formatDateTime(TimeUtils.currentDate)
        dateStart.setOnClickListener(this)
        dateEnd.setOnClickListener(this)
        saveRecord.setOnClickListener(this)
        sendRecord.setOnClickListener(this)
        toWeidouPhoto.setOnClickListener(this)
        shrinkWeidouPhoto.setOnClickListener(this)
        adviceEdittext.onFocusChangeListener = AdviceEditFocusListener(this)
        if (userVisibleHint) {
            // Loads only when both this page and its parent are visible: the chosen domain's page
            // is already selected when its pages are made, whichever tab it is, so no later
            // visibility change loads it. Both flows load once and then lock further reloads.
            if (parentFragment == null || parentFragment!!.userVisibleHint) {
                // Both flags load the same way. With neither flag set, nothing loads here and
                // loading waits for onFragmentVisibleChange while canLoad is still true.
                if (mFromMainitenOver) {
                    getData()
                    cannotReload()
                } else if (mFromMonthOverview) {
                    getData()
                    cannotReload()
                }
            }
        }
    }

    /**
     * Fires two separate presenter requests. Questions and photos arrive in
     * getObserveItemQuestionSucc and feedback templates in getObserveItemQuestionFeedBackSucc, and
     * nothing here orders them.
     */
    fun getData() {
        getObserveItemQuestion()
        presenter.getObserveItemQuestionFeedBack(mChildItemId)
    }

    /**
     * Once canLoad is false, onFragmentVisibleChange no longer reloads.
     */
    fun cannotReload() {
        canLoad = false
    }

    /**
     * Reloads each time the page becomes visible while canLoad holds. Only the main-item-over flow
     * locks after this load, so other pages reload on every return.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible && canLoad) {
            getData()
            if (mFromMainitenOver) {
                //领域完成跳转过来
                cannotReload()
            }
        }
    }


    /**
     * Each target row's info button opens ObserveRecordEditInfoActivity with that target's name
     * and suggestion.
     */
    fun initQuestionAdapter() {
        questionRecyclerview.layoutManager = LinearLayoutManager(context)
        mTargetAdapter = QuestionTargetAdapter(this, R.layout.recy_observe_record_edit)
        mTargetAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.recy_observe_record_edit_to_info_detail -> {
                    //查看信息
                    val item = mTargetAdapter.getItem(position)
                    item?.run { ObserveRecordEditInfoActivity.start(activity!!, this.targetName, this.targetSuggestion) }
                }
            }
        }
        questionRecyclerview.adapter = mTargetAdapter
    }

    /**
     * The teacher adapter gets the fragment and the maxTeacherPhoto cap; clicks on grid items go
     * to TeacherPhotoItemClickListener.
     */
    private fun initTeacherPhotoGridView() {
        mTeacherImgAdapter = TeacherPhotoGridAdapter(this, context,
                maxTeacherPhoto,
                intArrayOf(R.layout.grid_item))
        teacherPhotoGridView.adapter = mTeacherImgAdapter
        teacherPhotoGridView.setOnItemClickListener(TeacherPhotoItemClickListener(this))
    }

    private fun initWeidouPhotoGridView() {
        mWeidouImgAdapter = WeidouPhotoGridAdapter(this, context, intArrayOf(R.layout.grid_item_observe_add_weidou_photo))
        weidouPhotoGridView.adapter = mWeidouImgAdapter
    }

    /**
     * Results other than RESULT_OK are ignored. CHOOSE_REQUEST appends picked teacher images, and
     * request 233 replaces the weidou photos with the list in the "data" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val picList = PictureSelector.obtainMultipleResult(data)
                    refreshAdapter(picList)
                }
                233 -> {
                    if (null != data) {
                        val serializableExtra = data.getSerializableExtra("data")
                        if (null != serializableExtra) {
                            // Replaces the weidou list outright and rebuilds imageInfo from it, so
                            // the previous selection is dropped. For example, 5 paths show the
                            // first 3 with hiddenImageNum 3, and 2 paths show both with
                            // hiddenImageNum 0.
                            mWeidouPhotos = serializableExtra as ArrayList<String>
                            imageInfo = mWeidouPhotos.map { LocalMedia().apply {
                                this.compressPath = it
                                this.path = it
                             } }.toMutableList()
                            if (imageInfo.size > 3) {
                                hiddenImageNum = imageInfo.size - 2
                                mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
                            } else {
                                hiddenImageNum = 0
                                mWeidouImgAdapter.setData(imageInfo)
                            }
                            weidouPhotoTip.text = "你选择了${imageInfo.size}张照片，以下部分展示"
                            // Marks the grid as collapsed after each new selection.
                            weidouPhotoExpand = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends each picked item to both mTeacherPhotos and the teacher adapter, keeping the two in
     * step. Nothing is removed, so a second pick adds to the first.
     */
    private fun refreshAdapter(picList: List<LocalMedia>) {
        picList.forEach {
            val path: String
            if (it.isCut && !it.isCompressed) {
                //裁剪过
                path = it.cutPath
            } else if (it.isCompressed || it.isCut && it.isCompressed) {
                //压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = it.compressPath
            } else {
                //原图
                path = it.path
            }
            mTeacherPhotos.add(it)
            mTeacherImgAdapter.addData(it)
        }
    }

    /**
     * Yes and no counts for one target, stored in feedbbackMap.
     */
    class Result(var yesNum: Int = 0, var noNum: Int = 0)

    /**
     * Does nothing once the suggestion counts as teacher-written. Otherwise it records this
     * target's counts and rebuilds the text from every target in feedbbackMap, picking the
     * template by yes minus no. A positive difference uses resultCheckType 3, zero uses 2 (only
     * when such a template exists) and a negative one uses 1. For example, yes 2 and no 1 give a
     * difference of 1 and the type-3 template. Templates join in HashMap iteration order, not
     * insertion order.
     */
    internal fun autoWriteFeedback(targetId: Int, feedbackType: Int, yesNum: Int, noNum: Int,
                                   height: String = "", weight: String = "") {
        if (adviceChangeByTeacher)
            return
        feedbbackMap[targetId] = Result(yesNum, noNum)
        val sb = StringBuilder()
        feedbbackMap.forEach { entry ->
            val diff = entry.value.yesNum - entry.value.noNum
            when {
                diff > 0 -> {
                    mFeedbackData.list.filter {
                        it.targetId == entry.key
                                && it.resultCheckType == 3
                    }.run { sb.append(insetValue(this[0].demoTemplate, height, weight)) }
                    // The edit text is rewritten after each entry, prefixed with the student name,
                    // so the final text holds every target's template so far.
                    adviceEdittext.setText(mStudentName + "宝宝" + sb.toString())
                }
                diff == 0 -> {
                    mFeedbackData.list.filter {
                        it.targetId == entry.key
                                && it.resultCheckType == 2
                    }.run { if (this.size > 0) {
                        sb.append(insetValue(this[0].demoTemplate, height, weight))
                        adviceEdittext.setText(mStudentName + "宝宝" + sb.toString())
                    }
                    }
                }
                diff < 0 -> {
                    mFeedbackData.list.filter {
                        it.targetId == entry.key
                                && it.resultCheckType == 1
                    }.run { sb.append(insetValue(this[0].demoTemplate, height, weight)) }
                    adviceEdittext.setText(mStudentName + "宝宝" + sb.toString())
                }
            }
        }
    }

    /**
     * Strips every "$" and then swaps the height and weight placeholders for unit phrases or a
     * bare "%s" when the value is blank. String.format then fills the first two %s with height and
     * weight, in that order. For example, "{HEIGHT_INFO}{WEIGHT_INFO}" with height "100" and a
     * blank weight becomes "身高%s厘米。%s" and then "身高100厘米。".
     */
    private fun insetValue(originalString: String, height: String = "", weight: String = ""): String {
        val demoTemplate = originalString.replace("$", "")
        return String.format(Locale.getDefault(),
                (if (height.isNotBlank()) demoTemplate.replace("{HEIGHT_INFO}", "身高%s厘米。", false)
                else demoTemplate.replace("{HEIGHT_INFO}", "%s", false))
                        .run { if (weight.isNotBlank()) this.replace("{WEIGHT_INFO}", "体重%s千克。", false) else this.replace("{WEIGHT_INFO}", "%s", false) },
                height, weight)
    }

    override fun onClick(v: View) {
        when (v) {
            // The picker opens at today regardless of the current text, and the start date cannot
            // go past the current end date. DatePicker months are zero-based, so month 2 is shown
            // as 3, with no zero padding. Picking a date reloads the questions for the new range.
            dateStart -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    dateStart.text = "$year.${month + 1}.$dayOfMonth"
                    getObserveItemQuestion()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
                    setCancelable(false)
                    datePicker.maxDate = TimeUtils.stringToLong(dateEnd.text.toString(), "yyyy.MM.dd")
                    show()
                }
            }
            // The end date is capped at now and cannot be earlier than the current start date. A
            // change likewise reloads the questions.
            dateEnd -> {
                val calendar = Calendar.getInstance()
                DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    dateEnd.text = "$year.${month + 1}.$dayOfMonth"
                    getObserveItemQuestion()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
                    setCancelable(false)
                    this.datePicker.maxDate = Date().time
                    this.datePicker.minDate = TimeUtils.stringToLong(dateStart.text.toString(), "yyyy.MM.dd")
                    show()
                }
            }
            // Save and send share one path and differ only in the flag pair given to saveOrSend.
            saveRecord -> {
                if (checkAnswer())
                    saveOrSend(true, false)
            }
            sendRecord -> {
                if (checkAnswer())
                    saveOrSend(false, true)
            }
            // Focus is cleared from the question list before leaving, then the current weidou
            // paths go to WeidouPhotoActivity. Its result comes back through onActivityResult.
            toWeidouPhoto -> {
                questionRecyclerview.clearFocus()
                WeidouPhotoActivity.start(this, mStudentId, mWeidouPhotos)
            }
            // Collapses the expanded weidou grid back to its first three photos and restores the
            // hidden count.
            shrinkWeidouPhoto -> {
                mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
                shrinkWeidouPhoto.visibility = View.GONE
                hiddenImageNum = imageInfo.size - 2
                weidouPhotoExpand = false
            }
        }
    }

    /**
     * Checks run in order, so an empty record is reported before bad height or weight. A record
     * counts as empty only when questionSb, height and weight are all blank.
     */
    private fun checkAnswer(): Boolean {
        if (questionSb.toString().isBlank() && mStudetentHeight.isBlank() && mStudentWeight.isBlank()) {
            showToast("请选择记录后再发送")
            return false
        } else if (!heightValid) {
            showToast("你输入的身高有误，请修改")
            return false
        } else if (!weightValid) {
            showToast("你输入的体重有误，请修改")
            return false
        }
        return true
    }

    /**
     * questionSb is copied so the height and weight entries added here do not pile up in it across
     * repeated saves. For example, heightId 7 with height "105" adds "7=105;" to this request
     * only.
     */
    private fun saveOrSend(isSave: Boolean, isSend: Boolean) {
        bean.child_item_id = mChildItemId
        bean.student_id = mStudentId
        bean.suggestion = adviceEdittext.text.toString()
        bean.start_date = dateStart.text.toString()
        bean.end_date = dateEnd.text.toString()
        val answerSb = StringBuilder(questionSb)
        if (mStudetentHeight.isNotBlank()) answerSb.append("$heightId=$mStudetentHeight;")
        if (mStudentWeight.isNotBlank()) answerSb.append("$weightId=$mStudentWeight;")
        bean.question_answer = answerSb.toString()
        val sb = StringBuilder()
        // weidou_photo is taken from all items in imageInfo, joined with ";".
        for (i in 0..imageInfo.size - 1) {
            val item = imageInfo[i]
            sb.append(item.path + ";")
        }
        bean.weidou_photo = sb.toString()
        uploadTeacherPhoto(isSave, isSend)
    }

    /**
     * A teacher adapter count of 1 is treated as having no photos, and the bean goes straight to
     * the presenter. Otherwise, items whose compressPath starts with "http" are added as-is and
     * the rest are uploaded through QiniuUploadHelper. The bean is saved or sent only when index,
     * the count of finished items, reaches maxPic.
     */
    fun uploadTeacherPhoto(isSave: Boolean, isSend: Boolean) {
        val photoSb = StringBuilder()
        CommonProgressDialog.show(context, 0)
        if (mTeacherImgAdapter.count != 1) {
            CommonProgressDialog.setLoadingText(context, "正在上传教师图片")
            var index = 0
            val maxPic: Int
            if (mTeacherImgAdapter.count == maxTeacherPhoto) {
                maxPic = mTeacherImgAdapter.count
            } else {
                // Below the cap, the last grid item is skipped; for example, a count of 3 gives
                // maxPic 2.
                maxPic = mTeacherImgAdapter.count - 1
            }
            for (i in 0 until maxPic) {
                if (mTeacherImgAdapter.getItem(i).compressPath.startsWith("http")) {
                    index++
                    photoSb.append("${mTeacherImgAdapter.getItem(i).compressPath};")
                    bean.teacher_photo = photoSb.toString()
                    if (index == maxPic) {
                        CommonProgressDialog.loadingDismiss(context)
                        if (isSave) {
                            presenter.saveObserveRecord(bean)
                        } else if (isSend) {
                            presenter.sendObserveRecord(bean)
                        }
                    }
                } else {
                    QiniuUploadHelper.uploadFile(mTeacherImgAdapter.getItem(i).compressPath, object : QiniuUploadHelper.IUploadCallBack {
                        override fun onProgressUpdate(filePath: String, key: String, percent: Double) {

                        }

                        // On a failed upload the dialog closes and index never reaches maxPic, so
                        // nothing is saved or sent for this attempt.
                        override fun onUploadFailed() {
                            showToast(R.string.circle_add_upload_error_toast)
                            CommonProgressDialog.loadingDismiss(context)
                        }

                        override fun onUploadSucceed(imageUrl: String) {
                            index++
                            photoSb.append(imageUrl + ";")
                            bean.teacher_photo = photoSb.toString()
                            if (index == maxPic) {
                                showToast("上传成功")
                                if (isSave) {
                                    presenter.saveObserveRecord(bean)
                                } else if (isSend) {
                                    presenter.sendObserveRecord(bean)
                                }
                                CommonProgressDialog.loadingDismiss(context)
                            } else {
                                CommonProgressDialog.setLoadingText(context, "正在上传: $index/$maxPic")
                            }
                        }
                    })
                }
            }
        } else {
            CommonProgressDialog.loadingDismiss(context)
            if (isSave) {
                presenter.saveObserveRecord(bean)
            } else if (isSend) {
                presenter.sendObserveRecord(bean)
            }
        }
    }

    /**
     * Always queries with the dates currently shown in the two date fields.
     */
    fun getObserveItemQuestion() = presenter.getObserveItemQuestion(mChildItemId, mStudentId, dateStart.text.toString(), dateEnd.text.toString(), 0)

    /**
     * Shows the editor and replaces the targets, teacher photos and weidou photos with the loaded
     * record. The target list is set inside a post, so it runs as a later message on the view's
     * queue. An empty weidou list leaves the earlier weidou state in place.
     */
    override fun getObserveItemQuestionSucc(data: ObserveItemQuestionBean) {
        editViewVisible(true)
        mData = data
        questionRecyclerview.post(object : Runnable {
            override fun run() {
                mTargetAdapter.setNewData(data.targetList)
                mTargetAdapter.notifyDataSetChanged()
            }

        })
        if (!data.teacherPhoto.isEmpty()) {
            val photoList = data.teacherPhoto.map {
                LocalMedia().apply {
                    compressPath = it
                    path = it
                }
            }
            // The adapter and mTeacherPhotos are both replaced from the same list, so they stay in
            // step.
            mTeacherImgAdapter.setData(photoList)
            mTeacherPhotos.clear()
            mTeacherPhotos.addAll(photoList)
        } else {
            mTeacherImgAdapter.clear()
            mTeacherPhotos.clear()
        }
        if (!data.weidouPhoto.isEmpty()) {
            imageInfo = data.weidouPhoto.map {
                LocalMedia().apply {
                    compressPath = it
                    path = it
                }
            }.toMutableList()
            mWeidouPhotos = ArrayList(data.weidouPhoto.toList())
            // Blank paths are dropped before joining, so the bean holds only real paths until
            // saveOrSend rebuilds the value from imageInfo.
            bean.weidou_photo = data.weidouPhoto.filter { it.isNotBlank() }.joinToString(";")
            mWeidouImgAdapter.setData(imageInfo)
            // More than three weidou photos show only the first three. For example, 5 photos give
            // hiddenImageNum 3.
            if (imageInfo.size > 3) {
                hiddenImageNum = imageInfo.size - 2
                mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
            } else {
                mWeidouImgAdapter.setData(imageInfo)
                // With three or fewer photos everything is already visible, so the grid counts as
                // expanded.
                weidouPhotoExpand = true
            }
        }
        adviceEdittext.setText(data.teacherSuggestion)
        // suggestionType 1 marks the loaded suggestion as teacher-written, which stops
        // autoWriteFeedback from overwriting it.
        adviceChangeByTeacher = data.suggestionType == 1
    }

    /**
     * A failed load hides the whole editor, including the save and send buttons.
     */
    override fun getObserveItemQuestionFail(data: String) {
        editViewVisible(false)

    }

    /**
     * alreadySend is applied last, so it hides the save and send bar even when isVisible is true.
     */
    private fun editViewVisible(isVisible: Boolean) {
        questionRecyclerview.visibility = if (isVisible) View.VISIBLE else View.GONE
        adviceEdittext.visibility = if (isVisible) View.VISIBLE else View.GONE
        title.visibility = if (isVisible) View.VISIBLE else View.GONE
        titleTeacher.visibility = if (isVisible) View.VISIBLE else View.GONE
        titleTeacherGridview.visibility = if (isVisible) View.VISIBLE else View.GONE
        titleAdvice.visibility = if (isVisible) View.VISIBLE else View.GONE
        layoutAdvice.visibility = if (isVisible) View.VISIBLE else View.GONE
        saveAndSendLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (alreadySend) saveAndSendLayout.visibility = View.GONE
    }

    /**
     * Supplies the templates that autoWriteFeedback filters by targetId and resultCheckType.
     */
    override fun getObserveItemQuestionFeedBackSucc(data: ObserveRecordFeedbackBean) {
        this.mFeedbackData = data
    }

    override fun saveObserveRecordSucc() {
        showToast("保存成功")
    }

    /**
     * Returns RESULT_OK with UPDATE_KEY set to true to the caller, then closes the host activity.
     */
    override fun sendObserveRecordSucc() {
        val intent = Intent()
        intent.putExtra(UPDATE_KEY, true)
        activity?.setResult(Activity.RESULT_OK, intent)
        showToast("发送成功")
        activity?.finish()
    }

}
