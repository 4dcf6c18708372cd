/*
 * Shows one observation record for a student and lets the teacher edit, save or send it while it
 * is still unsent. initData sets up the question list and the two photo grids, then asks the
 * presenter for the questions and the feedback templates. The presenter answers through the
 * ObservationView callbacks, which fill the adapters, imageInfo, mTeacherPhotos and the shared
 * ObserveSaveBean. Answers come in through questionSb, the height and weight fields and
 * autoWriteFeedback, which rewrites the advice text from the templates. On save or send the bean
 * is filled in, teacher photos that are not yet remote URLs are uploaded, and only then does the
 * presenter receive the record.
 */
package com.rensatro.androidteacherside.ui.observation

import android.app.Activity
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
import com.rensatro.androidteacherside.ui.observation.presenter.ObservationPresenter
import com.rensatro.androidteacherside.ui.observation.view.ObservationView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BbAdapter
import com.rensatro.wd.library.adapter.GridViewAdapter
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.rensatro.wd.library.widget.UnscrollableGridView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import java.util.Locale

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Android needs to create the activity.
 */
class ObserveHistoryDetailActivity(override val contentLayout: Int = R.layout.activity_observe_history_detail) :
                MvpActivity<ObservationPresenter>(), ObservationView, View.OnClickListener {

    /**
     * The adapters are created before getData, so the presenter callbacks never touch an
     * uninitialized lateinit adapter. The date views are filled from the intent before getData
     * because getObserveItemQuestion reads their text.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Calling toString on a null name gives the text "null", so a missing CHILD_ITEM_NAME
        // extra shows that as the title.
        title = mChildItemName.toString()
        initQuestionAdapter()
        initTeacherPhotoGridView()
        initWeidouPhotoGridView()
        dateStart.text = mStartDate
        dateEnd.text = mEndDate
        // The dates are never editable here: although click listeners are attached below for
        // unsent records, a disabled view does not react to taps.
        dateStart.isEnabled = false
        dateEnd.isEnabled = false
        // A sent record becomes read-only. The save and send bar and the weidou entry are hidden,
        // the advice and teacher photo area are disabled, and of the listeners only
        // shrinkWeidouPhoto's is attached.
        if (mSendStatus) {

            alreadySend = mSendStatus
            saveAndSendLayout.visibility = View.GONE
            toWeidouPhoto.visibility = View.GONE
            adviceEdittext.isEnabled = false
            titleTeacherGridview.isEnabled = false
        } else {
            dateStart.setOnClickListener(this)
            dateEnd.setOnClickListener(this)
            saveRecord.setOnClickListener(this)
            sendRecord.setOnClickListener(this)
            toWeidouPhoto.setOnClickListener(this)
        }
        // Attached in both modes, so a sent record's photo preview can still be collapsed.
        shrinkWeidouPhoto.setOnClickListener(this)
        adviceEdittext.onFocusChangeListener = AdviceFocusListener(this)
        getData()
    }

    /**
     * Read lazily from the launching intent on first use. A missing id extra gives 0, which is
     * passed on to the presenter unchanged.
     */
    private val mChildItemId: Int by lazy { intent.getIntExtra(CHILD_ITEM_ID, 0) }
    private val mStudentId: Int by lazy { intent.getIntExtra(STUDENT_ID, 0) }
    private val mStudentName: String? by lazy { intent.getStringExtra(STUDENT_NAME) }

    private val mChildItemName: String? by lazy { intent.getStringExtra(CHILD_ITEM_NAME) }
    private val mFromHistory: Boolean by lazy { intent.getBooleanExtra(FROM_HISTORY, false) }
    /**
     * True for a sent record. It makes the screen read-only, is sent as status 1 when loading
     * questions, and causes empty photo sections to be hidden.
     */
    public val mSendStatus: Boolean by lazy { intent.getBooleanExtra(SEND_STATUS, false) }
    private val mStartDate: String? by lazy { intent.getStringExtra(START_DATE) }
    private val mEndDate: String? by lazy { intent.getStringExtra(END_DATE) }

    private var mData: ObserveItemQuestionBean? = null
    private var mFeedbackData: ObserveRecordFeedbackBean? = null

    /**
     * Starts both loads at once. The question data fills the form, while the feedback templates
     * are only stored for autoWriteFeedback.
     */
    fun getData() {
        getObserveItemQuestion()
        presenter.getObserveItemQuestionFeedBack(mChildItemId)
    }

    internal val questionRecyclerview: RecyclerView by bindView(R.id
                    .frag_observe_health_edit_sub_recy)

    /**
     * Assigned in initQuestionAdapter; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTargetAdapter: BaseRcQuickAdapter<ObserveItemQuestionBean.Target>

    private val sendRecord: TextView by bindView(R.id.frag_observe_healt_edit_sub_send)
    private val saveRecord: TextView by bindView(R.id.frag_observe_healt_edit_sub_save)
    private val dateStart: TextView by bindView(R.id.frag_observe_health_edit_sub_start_time)
    private val dateEnd: TextView by bindView(R.id.frag_observe_health_edit_sub_end_time)
    public val adviceEdittext: EditText by bindView(R.id
                    .frag_observe_healt_edit_sub_advice_edittext)
    private val toWeidouPhoto: TextView by bindView(R.id.frag_observe_health_edit_sub_to_weidou_photo)

    public val shrinkWeidouPhoto: TextView by bindView(R.id.frag_observe_health_edit_sub_shrink_weidou_photo)
    public val weidouPhotoTip: TextView by bindView(R.id.frag_observe_health_edit_sub_weidou_photo_tip)


    public val teacherPhotoGridView: UnscrollableGridView by bindView(R.id
                    .frag_observe_health_edit_sub_teacher_photo_gridview)
    private val weidouPhotoGridView: UnscrollableGridView by bindView(R.id
                    .frag_observe_health_edit_sub_weidou_photo_gridview)

    private val saveAndSendLayout: View by bindView(R.id
                    .frag_observe_healt_edit_sub_save_layout)
    /**
     * Set when the loaded data has suggestionType 1; while true, autoWriteFeedback returns without
     * touching the advice text.
     */
    var adviceChangeByTeacher = false
    internal lateinit var mTeacherImgAdapter: GridViewAdapter<LocalMedia>
    internal lateinit var mWeidouImgAdapter: BbAdapter<LocalMedia>
    /**
     * Count shown as hidden in the collapsed weidou preview, set to the total minus 2 wherever the
     * preview is collapsed.
     */
    public var hiddenImageNum = 0
    /**
     * False while only the first three weidou photos are shown, true when all of them are.
     */
    public var weidouPhotoExpand = false

    fun initQuestionAdapter() {

        questionRecyclerview.layoutManager = LinearLayoutManager(this)
        mTargetAdapter = QuestionAdapter(this, R.layout.recy_observe_record_edit)
        // Only the detail button of a row is handled: it opens ObserveRecordEditInfoActivity with
        // that target's name and suggestion, and a null item is ignored.
        mTargetAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.recy_observe_record_edit_to_info_detail -> {
                    mTargetAdapter.getItem(position)?.let {
                        ObserveRecordEditInfoActivity.start(this, it.targetName,
                                it.targetSuggestion)
                    }
                }
            }
        }
        questionRecyclerview.adapter = mTargetAdapter
    }


    /**
     * Mirrors mTeacherImgAdapter: both receive the same items when photos are picked or loaded.
     */
    val mTeacherPhotos = ArrayList<LocalMedia>()

    /**
     * Cap passed to TeacherPhotoAdapter; uploadTeacherPhoto also uses it to decide whether the
     * adapter's last entry counts as a photo.
     */
    val maxTeacherPhoto = 50

    private fun initTeacherPhotoGridView() {
        mTeacherImgAdapter = TeacherPhotoAdapter(this, this, maxTeacherPhoto, intArrayOf(R
                        .layout.grid_item))

        teacherPhotoGridView.adapter = mTeacherImgAdapter
        teacherPhotoGridView.onItemClickListener = TeacherPhotoItemClickListener(this)
    }

    private fun initWeidouPhotoGridView() {
        mWeidouImgAdapter = WeidouPhotoAdapter(this, this, intArrayOf(R.layout
                        .grid_item_observe_add_weidou_photo))
        weidouPhotoGridView.adapter = mWeidouImgAdapter
    }

    /**
     * Plain path list of the weidou selection, passed to WeidouPhotoActivity; imageInfo holds the
     * same paths as LocalMedia items.
     */
    public var mWeidouPhotos = ArrayList<String>()

    /**
     * Cancelled or failed results are ignored, leaving the current photo state as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Picked pictures are appended to the teacher photos rather than replacing them.
            PictureConfig.CHOOSE_REQUEST -> {
                // 图片选择
                val picList = PictureSelector.obtainMultipleResult(data)
                refreshAdapter(picList)
            }
            // This result replaces the whole weidou selection with the path list in the "data"
            // extra. Each path is used as both path and compressPath.
            233 -> {
                if (data != null) {
                    // 图片选择结果回调
                    val pathList = data.getSerializableExtra("data")
                    if (pathList != null) {
                        // Unchecked cast: the extra is assumed to hold an ArrayList of String.
                        mWeidouPhotos = pathList as ArrayList<String>
                        imageInfo = mWeidouPhotos.map {
                            LocalMedia().apply {
                                compressPath = it
                                path = it
                            }
                        }.toMutableList()
                        // Collapsed preview. Example: 7 photos shows the first 3 and sets
                        // hiddenImageNum to 5.
                        if (imageInfo.size > 3) {
                            hiddenImageNum = imageInfo.size - 2
                            mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
                        } else {
                            hiddenImageNum = 0
                            mWeidouImgAdapter.setData(imageInfo)
                        }
                        weidouPhotoTip.text = "你选择了${imageInfo.size}张照片，以下部分展示"
                        weidouPhotoExpand = false;
                    }
                }
            }
        }
    }

    /**
     * Adds each picked item, in pick order, to both mTeacherPhotos and the teacher adapter;
     * uploadTeacherPhoto later reads each item's compressPath.
     */
    private fun refreshAdapter(picList: List<LocalMedia>) {
        picList.forEach {
            val path: String
            if (it.isCut && !it.isCompressed) {
                // 裁剪过
                path = it.cutPath
            } else if (it.isCompressed || it.isCut && it.isCompressed) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = it.compressPath
            } else {
                // 原图
                path = it.path
            }
            mTeacherPhotos.add(it)
            mTeacherImgAdapter.addData(it)
        }
    }

    /**
     * Both flags start true; checkAnswer refuses to save or send while either one is false.
     */
    public var heightValid = true
    public var weightValid = true
    /**
     * A single bean is reused across saves. saveOrSend overwrites most fields each time, but
     * teacher_photo keeps its last value when no teacher photo is submitted.
     */
    val bean = ObserveSaveBean()
    /**
     * Holds "id=value;" entries; saveOrSend copies it as the start of question_answer, so anything
     * appended here stays for every later save.
     */
    var questionSb = StringBuilder()
    private var alreadySend = false
    /**
     * Stay at -1 until set; saveOrSend writes them only when the matching height or weight string
     * is not blank.
     */
    internal var heightId = -1
    internal var weightId = -1
    var mStudetentHeight = ""
    var mStudentWeight = ""

    /**
     * Full weidou selection. The adapter may show only its first three entries, but saveOrSend
     * writes all of them.
     */
    var imageInfo: MutableList<LocalMedia> = ArrayList()


    companion object {
        /*
        *
        *创建item分类
        *
        * 1:身高体重体格评价
        * 2:语言评价
        * 3:社会性评价
        * 4:科学评价
        * 5:艺术评价
        *
        * */
        const val TYPE_HEALTH = 1
        const val TYPE_LANGUAGE = 2
        const val TYPE_SOCIETY = 3
        const val TYPE_SCIENCE = 4
        const val TYPE_ART = 5

        const val STUDENT_ID = "student_id"
        const val STUDENT_NAME = "student_name"
        const val CHILD_ITEM_ID = "child_item_id"
        const val CHILD_ITEM_NAME = "child_item_name"
        const val FROM_HISTORY = "from_history"

        const val SEND_STATUS = "send_status"

        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val UPDATE_KEY = "update"

        const val requestCode = 100

        // Packs the record's ids, names, send status and date range into the extras the lazy
        // fields read, then starts the screen for a result under requestCode 100.
        public fun start(context: Activity, childItemId: Int, childItemName: String, studentId: Int, studentName: String, fromHistory: Boolean, sendStatus: Boolean, startDate: String, endDate: String) {
            val intent = Intent(context, ObserveHistoryDetailActivity::class.java)
            intent.putExtra(CHILD_ITEM_ID, childItemId)
            intent.putExtra(STUDENT_ID, studentId)
            intent.putExtra(CHILD_ITEM_NAME, childItemName)
            intent.putExtra(STUDENT_NAME, studentName)
            intent.putExtra(FROM_HISTORY, true)
            intent.putExtra(SEND_STATUS, sendStatus)
            intent.putExtra(START_DATE, startDate)
            intent.putExtra(END_DATE, endDate)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Views are matched by identity against the bound fields. Save and send share checkAnswer and
     * saveOrSend and differ only in which presenter call runs at the end.
     */
    override fun onClick(v: View) {
        when (v) {
            saveRecord -> {
                if (checkAnswer()) {
                    saveOrSend(true, false)
                }
            }
            sendRecord -> {
                if (checkAnswer()) {
                    saveOrSend(false, true)
                }
            }
            toWeidouPhoto -> {
                questionRecyclerview.clearFocus()
                WeidouPhotoActivity.start(this, mStudentId, mWeidouPhotos)
            }
            // Collapses back to the first three weidou photos. subList(0, 3) throws if imageInfo
            // holds fewer than three entries.
            shrinkWeidouPhoto -> {
                mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
                shrinkWeidouPhoto.visibility = View.GONE
                hiddenImageNum = imageInfo.size - 2
                weidouPhotoExpand = false
            }
        }
    }

    /**
     * Returns true only when both flags hold; otherwise it shows one toast, about height when both
     * are wrong.
     */
    private fun checkAnswer(): Boolean {
        if (heightValid) {
            if (weightValid) {
                return true
            } else {
                showToast(this, "你输入的体重有误，请修改")
            }
        } else {
            showToast(this, "你输入的身高有误，请修改")
        }
        return false
    }

    /**
     * Example: questionSb "5=2;", heightId 7, height "105" and a blank weight give question_answer
     * "5=2;7=105;". The bean then goes to uploadTeacherPhoto, which makes the presenter call once
     * the teacher photos are resolved.
     */
    private fun saveOrSend(save: Boolean, send: Boolean) {
        bean.child_item_id = mChildItemId
        bean.student_id = mStudentId
        bean.suggestion = adviceEdittext.text.toString()
        bean.start_date = dateStart.text.toString()
        bean.end_date = dateEnd.text.toString()

        // Works on a copy so the height and weight entries never enter questionSb itself, and
        // repeated saves do not duplicate them.
        val answerSb = StringBuilder(questionSb)
        if (mStudetentHeight.isNotBlank()) {
            answerSb.append("$heightId=$mStudetentHeight;")
        }

        if (mStudentWeight.isNotBlank()) {
            answerSb.append("$weightId=$mStudentWeight;")
        }
        bean.question_answer = answerSb.toString()

        val bbSb = StringBuilder()
        // The string is built from the full selection in imageInfo, each path followed by ';'.
        for (i in 0..imageInfo.size - 1) {

            val item = imageInfo[i]
            bbSb.append(item.path + ";")
        }
        // Overwrites the value joined in getObserveItemQuestionSucc; it is empty when imageInfo is
        // empty.
        bean.weidou_photo = bbSb.toString()
        uploadTeacherPhoto(save, send)
    }

    /**
     * Shows a progress dialog, then submits either at once or after every counted teacher photo
     * has a remote URL.
     */
    fun uploadTeacherPhoto(save: Boolean, send: Boolean) {
        val sb = StringBuilder()
        CommonProgressDialog.show(this, 0)


        // A single entry is taken to be only the adapter's default item, so nothing is uploaded
        // and teacher_photo keeps its previous value.
        if (mTeacherImgAdapter.count == 1) {

            //            保存的时候会有一个默认的照片
            CommonProgressDialog.loadingDismiss(this)
            if (save) {
                presenter.saveObserveRecord(bean)
            } else if (send) {
                presenter.sendObserveRecord(bean)
            }

        } else {

            CommonProgressDialog.setLoadingText(this, "正在上传教师图片")
            // Unless the grid is full, its last entry is left out of the count. For example, 4
            // entries give 3 photos, while 50 entries give 50.
            var count = if (mTeacherImgAdapter.count == maxTeacherPhoto) {
                mTeacherImgAdapter.count
            } else {
                mTeacherImgAdapter.count - 1

            }

            // Counter shared by the loop and the upload callbacks; whichever step brings it to
            // count makes the single presenter call.
            var uploadSuccess = intArrayOf(0)
            for (i in 0..count - 1) {
                val imageUrl = (mTeacherImgAdapter.getItem(i) as LocalMedia).compressPath

                // Photos that already have a remote URL are counted and added at once. If all of
                // them are remote, the record is submitted inside the loop with no upload.
                if (imageUrl.startsWith("http")) {
                    uploadSuccess[0] = uploadSuccess[0] + 1
                    sb.append((mTeacherImgAdapter.getItem(i) as LocalMedia).compressPath).append(';')
                    bean.teacher_photo = sb.toString()
                    if (uploadSuccess[0] == count) {
                        CommonProgressDialog.loadingDismiss(this)
                        if (save) {
                            presenter.saveObserveRecord(bean)
                        } else if (send) {
                            presenter.sendObserveRecord(bean)
                        }
                    }
                } else {

                    val compressPath = (mTeacherImgAdapter.getItem(i) as LocalMedia).compressPath
                    // Uploads run asynchronously, so their URLs are appended to sb in completion
                    // order, which may differ from grid order.
                    QiniuUploadHelper.uploadFile(compressPath, object : QiniuUploadHelper
                    .IUploadCallBack {
                        override fun onProgressUpdate(filePath: String, key: String, percent:
                        Double) {

                        }

                        // After a failure the counter cannot reach count, so nothing is saved or
                        // sent on this attempt.
                        override fun onUploadFailed() {
                            showToast(this@ObserveHistoryDetailActivity, R.string
                                            .circle_add_upload_error_toast)
                            CommonProgressDialog.loadingDismiss(this@ObserveHistoryDetailActivity)

                        }

                        // Each success advances the counter and updates the dialog text, e.g.
                        // "2/3"; the last success submits the record and closes the dialog.
                        override fun onUploadSucceed(imageUrl: String) {
                            uploadSuccess[0] = uploadSuccess[0] + 1
                            sb.append("$imageUrl;")
                            bean.teacher_photo = sb.toString()
                            if (uploadSuccess[0] == count) {
                                showToast(this@ObserveHistoryDetailActivity, "上传成功")
                                bean.teacher_photo = sb.toString()
                                if (save) {
                                    presenter.saveObserveRecord(bean)
                                } else if (send) {
                                    presenter.sendObserveRecord(bean)
                                }
                                CommonProgressDialog.loadingDismiss(this@ObserveHistoryDetailActivity)


                            } else {
                                CommonProgressDialog.setLoadingText(this@ObserveHistoryDetailActivity, "正在上传: " + uploadSuccess[0] + "/" + count)


                            }
                        }

                    })

                }


            }

        }


    }

    /**
     * Sends status 1 for a sent record and 0 otherwise, along with the dates currently shown in
     * the two date views.
     */
    fun getObserveItemQuestion() {
        var status = if (mSendStatus) 1 else 0
        presenter.getObserveItemQuestion(mChildItemId, mStudentId, dateStart.text.toString(), dateEnd
                        .text.toString(), status)
    }


    /**
     * Shows the edit views, then fills targets, teacher photos and weidou photos. Each URL becomes
     * a LocalMedia with equal path and compressPath, so uploadTeacherPhoto sees it as remote when
     * it starts with "http".
     */
    override fun getObserveItemQuestionSucc(data: ObserveItemQuestionBean) {
        editViewVisible(true)
        mData = data
        mTargetAdapter.setNewData(data.targetList)
        // Loaded photos replace the grid contents and mTeacherPhotos. An empty list clears both
        // and, for a sent record, also hides the teacher section.
        if (data.teacherPhoto.isNotEmpty()) {
            val newList = data.teacherPhoto.map {
                LocalMedia().apply {
                    compressPath = it
                    path = it
                }
            }.toList()
            mTeacherImgAdapter.setData(newList)
            mTeacherPhotos.clear()
            mTeacherPhotos.addAll(newList)
        } else {
            mTeacherImgAdapter.clear()
            mTeacherPhotos.clear()
            if (mSendStatus) {
                teacherTitle.visibility = View.GONE
                teacherPhotoGridView.visibility = View.GONE
            }
        }


        if (data.weidouPhoto.isNotEmpty()) {
            val newList = data.weidouPhoto.map {
                LocalMedia().apply {
                    compressPath = it
                    path = it
                }
            }.toMutableList()
            // Blank entries are dropped and the rest joined with ";" with no trailing separator,
            // unlike the string saveOrSend builds.
            bean.weidou_photo = data.weidouPhoto.filter {
                it.isNotBlank()
            }.joinToString(";")
            mWeidouImgAdapter.setData(newList)
            imageInfo = newList
            mWeidouPhotos = ArrayList(data.weidouPhoto.toList())
            // Same collapse as in onActivityResult: more than three photos show the first three;
            // otherwise all are shown and the preview counts as expanded.
            if (imageInfo.size > 3) {
                hiddenImageNum = imageInfo.size - 2
                mWeidouImgAdapter.setData(imageInfo.subList(0, 3))
            } else {
                mWeidouImgAdapter.setData(imageInfo)
                weidouPhotoExpand = true
            }
        } else {
            if (mSendStatus) {
                weidouTitle.visibility = View.GONE
                toWeidouPhoto.visibility = View.GONE
            }
        }


        // For a sent record with no photos of either kind, the whole teacher photo block is
        // hidden.
        if (data.teacherPhoto.isEmpty() and data.weidouPhoto.isEmpty() and mSendStatus) {
            titleTeacher.visibility = View.GONE
            titleTeacherGridview.visibility = View.GONE
        }
        adviceEdittext.setText(data.teacherSuggestion)

        // With suggestionType 1, the advice text set above is kept, because autoWriteFeedback then
        // returns early.
        adviceChangeByTeacher = (data.suggestionType == 1)
    }

    private val titleView: View by bindView(R.id.frag_observe_health_edit_sub_recy_title)
    private val titleTeacher: View by bindView(R.id.frag_observe_health_edit_sub_teacher_photo_gridview_title)
    private val titleTeacherGridview: View by bindView(R.id.frag_observe_health_edit_sub_teacher_photo_gridview_layout)
    private val titleAdvice: View by bindView(R.id.frag_observe_healt_edit_sub_advice_edittext_title)
    private val layoutAdvice: View by bindView(R.id.frag_observe_healt_edit_sub_advice_edittext_layout)

    private val weidouTitle: View by bindView(R.id.frag_observe_health_edit_sub_weidou_tip)
    private val teacherTitle: View by bindView(R.id.frag_observe_health_edit_sub_teacher_tip)


    /**
     * The save and send bar stays hidden for a sent record even when visible is true.
     */
    private fun editViewVisible(visible: Boolean) {
        val state = if (visible) View.VISIBLE else View.GONE

        adviceEdittext.visibility = state
        titleView.visibility = state
        titleTeacher.visibility = state
        titleTeacherGridview.visibility = state
        titleAdvice.visibility = state
        layoutAdvice.visibility = state
        saveAndSendLayout.visibility = if (visible) View.VISIBLE else View.GONE
        if (mSendStatus) {
            saveAndSendLayout.visibility = View.GONE
        }
    }

    /**
     * On failure the whole edit area is hidden.
     */
    override fun getObserveItemQuestionFail(data: String) {
        editViewVisible(false)
    }

    /**
     * Latest yes and no counts per target id. Each autoWriteFeedback call replaces that target's
     * entry, then rebuilds the advice from all entries.
     */
    val feedbbackMap = HashMap<Int, Result>()
    class Result(var yesNum: Int = 0, var noNum: Int = 0)

    /**
     * Rebuilds the advice from every stored target, using template type 3 when yes exceeds no, 2
     * on a tie and 1 otherwise. For example, yesNum 3 and noNum 1 give diff 2 and type 3. Nothing
     * is written before mFeedbackData arrives.
     */
    public fun autoWriteFeedback(targetId: Int,feedbackType:Int,  yesNum: Int, noNum: Int, height: String = "", weight: String = "") {
        if (adviceChangeByTeacher) {
            return
        }
        feedbbackMap[targetId] = Result(yesNum, noNum)
        val sb = StringBuilder()

        // HashMap iteration order is not insertion order, so templates are joined in the map's own
        // order. The height and weight from this call fill every template, and the loop's targetId
        // shadows the parameter.
        for ((targetId, result) in feedbbackMap) {
            val diff = result.yesNum - result.noNum
            when {
                diff > 0 -> {
                    if (mFeedbackData != null) {
                        val toList = mFeedbackData!!.list.filter { it.targetId == targetId && it.resultCheckType == 3 }.toList()

                        // A target with no type 3 template adds no text.
                        if (toList.isNotEmpty()) {
                            val resultAdvice = insetValue(toList[0].demoTemplate, height, weight)
                            sb.append(resultAdvice)
                        }

                        // The text is reset on each pass, so the final text holds every template
                        // collected so far, prefixed with the student name.
                        adviceEdittext.setText("${mStudentName}宝宝" + sb.toString())
                    }
                }
                diff == 0 -> {
                    if (mFeedbackData != null) {
                        val toList = mFeedbackData!!.list.filter { it.targetId == targetId && it.resultCheckType == 2 }.toList()
                        // A target with no matching template is skipped.
                        if (toList.isNotEmpty()) {
                            sb.append(insetValue(toList[0].demoTemplate, height, weight))
                            adviceEdittext.setText("${mStudentName}宝宝" + sb.toString())
                        }
                    }
                }
                else -> {
                    if (mFeedbackData != null) {
                        val toList = mFeedbackData!!.list.filter { it.targetId == targetId && it.resultCheckType == 1 }.toList()
                        // A target with no type 1 template adds no text, as in the type 3 case.
                        if (toList.isNotEmpty()) {
                            sb.append(insetValue(toList[0].demoTemplate, height, weight))
                        }
                        adviceEdittext.setText("${mStudentName}宝宝" + sb.toString())
                    }
                }
            }
        }
    }

    /**
     * Strips every "$", turns each placeholder into a %s slot, then formats with height and
     * weight. For example, "{HEIGHT_INFO}{WEIGHT_INFO}" with "105" and "18" gives
     * "身高105厘米。体重18千克。"; with a blank weight, the second %s takes the empty string.
     */
    private fun insetValue(originalString: String, height: String = "", weight: String = ""): String {
        var result = originalString.replace("$", "")

        if (height.isNotBlank()) {
            result = result.replace("{HEIGHT_INFO}", "身高%s厘米。")
        } else {
            result = result.replace("{HEIGHT_INFO}", "%s")
        }


        if (weight.isNotBlank()) {
            result = result.replace("{WEIGHT_INFO}", "体重%s千克。")
        } else {
            result = result.replace("{WEIGHT_INFO}", "%s")

        }
        // Slots are filled by position: the first %s receives height and the second receives
        // weight. Extra arguments are ignored.
        result = String.format(Locale.getDefault(), result, height, weight)
        return result
    }

    /**
     * Created with the activity, on the thread that constructs it, so runnables posted to them run
     * on that thread.
     */
    val heightHandler = Handler()
    val weightHandler = Handler()

    /**
     * When run, appends an entry with fixed id 1 and the current height to questionSb; that id is
     * not taken from heightId.
     */
    val heightDelayRun = object : Runnable {
        override fun run() {
            questionSb.append("1=$mStudetentHeight;")
        }

    }
    /**
     * Likewise appends an entry with fixed id 2 and the current weight.
     */
    val weightDelayRun = object : Runnable {
        override fun run() {
            questionSb.append("2=$mStudentWeight;")
        }
    }

    /**
     * Only stored. Counts that autoWriteFeedback records before this arrives produce no advice
     * text.
     */
    override fun getObserveItemQuestionFeedBackSucc(data: ObserveRecordFeedbackBean) {
        mFeedbackData = data
    }


    /**
     * Saving keeps the screen open and sets no result.
     */
    override fun saveObserveRecordSucc() {
        showToast(this, "保存成功")

    }

    /**
     * Returns RESULT_OK with UPDATE_KEY true to the caller that used start, then closes the
     * screen.
     */
    override fun sendObserveRecordSucc() {
        var intent = Intent();
        intent.putExtra(UPDATE_KEY, true)
        setResult(Activity.RESULT_OK, intent)
        showToast(this, "发送成功")
        finish()
    }
}
