/*
 * An activity for browsing, searching and filtering a course library, where the teacher picks one
 * course and returns it, with a chosen option index, to the calling fragment. A ViewPager holds
 * three pages: the paged course list (0), stored search keywords (1) and keyword suggestions (2);
 * focus and text changes in the search box move between them. Requests go through the presenter
 * and come back through the ClassScheduleView callbacks, which fill the adapters. Shared state is
 * courseType, ids (selected category id as a string), mPageNo and contentIndex (the checked row);
 * loading the categories starts the first course search.
 */
package com.rensatro.androidteacherside.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.model.CourseDetailBean
import com.rensatro.androidteacherside.model.CourseLibraryBean
import com.rensatro.androidteacherside.model.CourseLibraryCategoryBean
import com.rensatro.androidteacherside.model.CourseTypeEnum
import com.rensatro.androidteacherside.ui.schedule.presenter.ClassSchedulePresenter
import com.rensatro.androidteacherside.ui.schedule.view.ClassScheduleView
import com.rensatro.androidteacherside.ui.schedule.pop.ClassScheduleLibraryTypePop
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BaseViewPagerAdapter
import com.rensatro.wd.library.ui.dialog.CommonChooseDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.openSoftKeyboard
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.util.StringUtil
import com.rensatro.wd.library.widget.CommonEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.disposables.Disposable

/**
 * 课程库
 */
class ClassScheduleLibraryActivity(override val contentLayout: Int = R.layout.activity_class_schedule_library) :
        MvpActivity<ClassSchedulePresenter>(), ClassScheduleView {

    override val isTitleBar = false

    private val type: TextView by bindView(R.id.type)
    private val search: EditText by bindView(R.id.search)
    private val cancel: View by bindView(R.id.cancel)

    /**
     * Horizontal category list; the highlighted entry is the one whose id matches ids.
     */
    private val filter: RecyclerView by bindView(R.id.tab_layout)
    private lateinit var filterAdapter: BaseRcQuickAdapter<CourseLibraryCategoryBean>
    /**
     * Current course type from the type popup; searches, suggestions and stored keyword history
     * are all scoped by it.
     */
    private lateinit var courseType: CourseTypeEnum

    private val viewPager: ViewPager by bindView(R.id.view_pager)
    /**
     * Page 0 is inflated with viewPager as parent for layout params but not attached; mRefresh,
     * contentRecycler and btn are looked up inside it, so touching any of them inflates it.
     */
    private val content: View by lazy {
        layoutInflater.inflate(R.layout.view_class_schedule_library_content, viewPager, false)
    }
    private val mRefresh: SmartRefreshLayout by lazy {
        content.findViewById(R.id.refreshLayout) as SmartRefreshLayout
    }
    private val contentRecycler: RecyclerView by lazy {
        content.findViewById(R.id.recycle) as RecyclerView
    }
    private lateinit var contentAdapter: BaseRcQuickAdapter<CourseDetailBean>
    /**
     * Pages 1 and 2 are bare RecyclerViews built in code rather than from a layout.
     */
    private val historyRecycler: RecyclerView by lazy {
        RecyclerView(this@ClassScheduleLibraryActivity)
    }
    private lateinit var historyAdapter: BaseRcQuickAdapter<String>
    private val searchRecycler: RecyclerView by lazy {
        RecyclerView(this@ClassScheduleLibraryActivity)
    }
    private lateinit var searchAdapter: BaseRcQuickAdapter<String>

    /**
     * Confirm button, made visible only while a course row is checked.
     */
    private val btn: View by lazy { content.findViewById(R.id.btn) }

    companion object {
        /**
         * Request code used by start; the caller reads the course from KEY_DATA and the chosen
         * dialog option index from KEY_TYPE.
         */
        const val REQUEST_CODE = 4000;

        const val KEY_DATA = "data"
        const val KEY_TYPE = "type"

        /**
         * Started from the fragment so the result is delivered to that fragment.
         */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, ClassScheduleLibraryActivity::class.java), REQUEST_CODE)
        }


    }

    /**
     * initView must run before initEvent because initEvent attaches listeners to filterAdapter,
     * which initView assigns; the category request runs last and its success callback triggers the
     * first search.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.class_schedule_library_title)
        initView()
        initEvent()

        presenter.getMediaCategory()
    }

    /**
     * Adapter position of the single checked course row, or null when none is checked; reset to
     * null whenever page 1 is reloaded.
     */
    private var contentIndex: Int? = null

    private fun initView() {

        // Starts on the first declared course type.
        courseType = CourseTypeEnum.values()[0]
        type.text = courseType.title

        // A limit of 3 keeps all three pages alive, so switching pages does not recreate them.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = BaseViewPagerAdapter(listOf(content, historyRecycler, searchRecycler))

        contentRecycler.layoutManager = LinearLayoutManager(this@ClassScheduleLibraryActivity)
        contentAdapter = object : BaseRcQuickAdapter<CourseDetailBean>(R.layout.recycle_item_class_schedule_library_content) {
            // selectItem sends a Boolean payload; a payload bind only updates the checkbox and
            // selected state instead of rebinding all the text.
            override fun onBindViewHolder(helper: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                if (payloads.isEmpty()) {
                    onBindViewHolder(helper, position)
                } else {
                    val isSelect = payloads[0] as Boolean
                    val selected = helper.getView<CheckBox>(R.id.selected)
                    selected.isChecked = isSelect
                    helper.itemView.isSelected = isSelect
                }
            }

            override fun convert(helper: BaseRcViewHolder, item: CourseDetailBean) {
                val selected = helper.getView<CheckBox>(R.id.selected)
                // Full binds rebuild the checked state from contentIndex so recycled holders do
                // not keep an old check.
                selected.isChecked = contentIndex != null && contentIndex == helper.adapterPosition
                helper.itemView.isSelected = contentIndex != null && contentIndex == helper.adapterPosition
                // Setting isChecked just above can fire a listener left from the previous bind;
                // the isPressed check lets only real taps reach selectItem.
                selected.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        selectItem(helper.adapterPosition, isChecked)
                    }
                }
                // Blank name, theme or description fields fall back to "无".
                helper.setText(R.id.name,
                        if (item.courseName.isNullOrBlank()) {
                            "无"
                        } else {
                            item.courseName
                        })
                helper.setText(R.id.theme,
                        if (item.theme.isNullOrBlank()) {
                            "无"
                        } else {
                            item.theme
                        })
                helper.setText(R.id.description,
                        if (item.content.isNullOrBlank()) {
                            "无"
                        } else {
                            item.content
                        })
                // Each attachment icon's visibility follows whether that attachment kind's JSON
                // string is non-empty.
                helper.setGone(R.id.picture, item.pictureJson.isNotEmpty())
                helper.setGone(R.id.video, item.videoJson.isNotEmpty())
                helper.setGone(R.id.voice, item.audioJson.isNotEmpty())
                helper.setGone(R.id.txt, item.txtJson.isNotEmpty())
                helper.setText(R.id.number, R.string.class_schedule_library_content_list_number, item.attachmentCount)
                helper.setText(R.id.t_name, item.userName + "上传")

                // The row position is passed along so onActivityResult can fetch the same bean
                // when the details screen returns a choice.
                helper.itemView.setOnClickListener {
                    ClassScheduleLibraryDetailsActivity.start(this@ClassScheduleLibraryActivity, item, helper.adapterPosition)
                }
            }
        }.apply {
            emptyView = CommonEmptyView(this@ClassScheduleLibraryActivity, emptyRes = R.mipmap.class_schedule_library_empty, emptyText = R.string.class_schedule_library_search_list_empty)
        }
        contentRecycler.adapter = contentAdapter

        historyRecycler.layoutManager = LinearLayoutManager(this@ClassScheduleLibraryActivity)
        // Keyword rows show a delete control that removes the keyword and saves the remaining list
        // back under the current type title.
        historyAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_schedule_library_history) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                helper.setText(R.id.content, item)
                helper.getView<View>(R.id.delete).setOnClickListener {
                    // 扣除头部视图所占的位置
                    val position = helper.adapterPosition - 1
                    // The header holds adapter position 0, so adapterPosition 3 removes data index
                    // 2.
                    if (position >= 0 && position <= historyAdapter.itemCount) {
                        historyAdapter.remove(position)
                        LocalData.setClassScheduleLibraryHistory(courseType.title, historyAdapter.data)
                    }
                }
            }
        }
        historyAdapter.setHeaderView(layoutInflater.inflate(R.layout.view_class_schedule_library_history_header, historyRecycler, false))
        // Tapping a stored keyword runs a full search with it, which also switches back to the
        // course page.
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            historyAdapter.getItem(position)?.let { key ->
                search(key)
            }
        }
        historyRecycler.adapter = historyAdapter

        searchRecycler.layoutManager = LinearLayoutManager(this@ClassScheduleLibraryActivity)
        searchAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_schedule_library_history) {
            override fun convert(helper: BaseRcViewHolder, item: String) {
                // Colors the suggestion in two colors against the text currently typed in the
                // search box.
                helper.setText(R.id.content, StringUtil.getDoubleColorText(item, search.text.toString(),
                        ContextCompat.getColor(mContext, R.color.hint_col),
                        ContextCompat.getColor(mContext, R.color.content_col)))
                helper.setGone(R.id.delete, false)
            }
        }
        searchAdapter.setOnItemClickListener { adapter, view, position ->
            searchAdapter.getItem(position)?.let { key ->
                search(key)
            }
        }
        searchRecycler.adapter = searchAdapter

        filterAdapter = object : BaseRcQuickAdapter<CourseLibraryCategoryBean>(R.layout.recycle_item_class_schedule_library_filter) {
            override fun convert(helper: BaseRcViewHolder, item: CourseLibraryCategoryBean) {
                helper.setText(R.id.content, item.name)
                // Category ids are compared as strings because ids is stored as a string.
                helper.itemView.isSelected = (ids == item.id.toString())
            }
        }
        filter.layoutManager = LinearLayoutManager(this@ClassScheduleLibraryActivity, LinearLayoutManager.HORIZONTAL, false)
        filter.adapter = filterAdapter
    }

    private fun initEvent() {
        // CourseTypeEnum.setValue maps the picked title back to an enum; on a real change only the
        // visible page is refreshed: 0 reruns the search, 1 reloads the new type's history, 2
        // re-requests suggestions.
        type.setOnClickListener {
            ClassScheduleLibraryTypePop.show(type.parent as View) { selectType ->
                val index = CourseTypeEnum.setValue(selectType)
                if (courseType != index) {
                    type.text = selectType
                    courseType = index
                    when (viewPager.currentItem) {
                        0 -> {
                            search()
                        }
                        1 -> {
                            showHistoryList()
                        }
                        2 -> {
                            showSearchList(search.text.toString())
                        }
                    }
                }
            }
        }
        // Gaining focus shows history for an empty box and suggestions otherwise.
        search.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (search.isBlank()) {
                    showHistoryList()
                } else {
                    showSearchList(search.text.toString())
                }
            }
        }
        // Page switches happen only while the box has focus, so the clearing done by the cancel
        // handler after clearFocus does not jump back to history.
        search.setOnTextChangedListener { s, start, before, count ->
            cancel.visibility = if (s.isBlank()) View.GONE else View.VISIBLE
            if (search.hasFocus()) {
                if (s.isBlank()) {
                    showHistoryList()
                } else {
                    showSearchList(s.toString())
                }
            }
        }
        // The keyboard's Done action searches the typed text; returning true consumes the action.
        search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                search(search.text.toString())
                true
            } else {
                false
            }
        }
        // Order matters: focus is cleared before the text is emptied, then the course list is
        // reloaded with an empty key.
        cancel.setOnClickListener {
            showContentList()
            search.setText("")
            search()
        }
        // A missing category maps to "0"; the search reruns only when the id actually changes, and
        // the full notify redraws the highlight.
        filterAdapter.setOnItemClickListener { adapter, view, position ->
            val newId = (filterAdapter.getItem(position)?.id ?: 0).toString()
            if (ids != newId) {
                ids = newId
                search(isShowing = true)
                filterAdapter.notifyDataSetChanged()
            }
        }
        // Load-more asks for the next page with the same key and filters; pull-to-refresh restarts
        // at page 1.
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                search(pageNo = mPageNo + 1)
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                search()
            }
        })
        // The chosen option's index is returned as KEY_TYPE with the bean at contentIndex, falling
        // back to row 0 when none is checked.
        btn.setOnClickListener {
            CommonChooseDialog.show(supportFragmentManager, getString(R.string.class_schedule_library_dialog_title), resources.getStringArray(R.array.class_schedule_library_dialog_content).toList() as ArrayList<String>) { index, _ ->
                contentAdapter.getItem(contentIndex ?: 0)?.let { bean ->
                    returnResult(bean, index)
                }
            }
        }
    }

    /**
     * Switches to the course page and drops focus and the keyboard.
     */
    private fun showContentList() {
        viewPager.currentItem = 0
        search.clearFocus()
        search.hideSoftKeyboard()
    }

    /**
     * Shows page 1 with the keyboard open and loads the keywords stored for the current type
     * title.
     */
    private fun showHistoryList() {
        viewPager.currentItem = 1
        search.requestFocus()
        search.openSoftKeyboard()
        historyAdapter.setNewData(LocalData.getClassScheduleLibraryHistory(courseType.title))
    }

    private var searchDisposable: Disposable? = null
    /**
     * Asks the presenter for suggestions; they arrive in searchCourseLibraryKeySuccess.
     */
    private fun showSearchList(key: String) {
        viewPager.currentItem = 2

        presenter.searchCourseLibraryKey(courseType.type, key)
    }

    /**
     * mPageNo is the last requested page; pageSize both sizes requests and decides whether more
     * pages may exist.
     */
    private var mPageNo = 1
    private val pageSize = 20
    private var ids = ""

    /**
     * mPageNo is set before the request so the success callback knows whether to replace or
     * append; for example onLoadMore on page 2 calls this with pageNo 3 and the current text. A
     * null courseType sends an empty type string and saves the key under an empty title.
     */
    private fun search(key: String = search.text.toString(),
                       pageNo: Int = 1,
                       courseType: CourseTypeEnum? = this.courseType,
                       isShowing: Boolean = false) {
        mPageNo = pageNo
        showContentList()
        presenter.searchCourseLibrary(courseType?.type?.toString() ?: "",
                ids, key, mPageNo, pageSize, isShowing)
        LocalData.setClassScheduleLibraryHistory(courseType?.title ?: "", key)
    }

    /**
     * Keeps a single selection: checking row 5 while row 2 is checked clears row 2 with a false
     * payload, stores 5, marks row 5 and shows btn; unchecking clears the index and hides btn.
     */
    private fun selectItem(index: Int, select: Boolean) {
        if (select) {
            contentIndex?.let {
                contentAdapter.notifyItemChanged(it, false)
            }
            contentIndex = index
            contentAdapter.notifyItemChanged(index, true)
            btn.visibility = View.VISIBLE
        } else {
            contentIndex = null
            contentAdapter.notifyItemChanged(index, false)
            btn.visibility = View.GONE
        }
    }

    /**
     * Hands the course and option index back to the caller and closes this screen.
     */
    private fun returnResult(bean: CourseDetailBean, type: Int) {
        val intent = Intent()
        intent.putExtra(KEY_DATA, bean)
        intent.putExtra(KEY_TYPE, type)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Defaults ids to the first category's id, or "0" when the list is null or empty, then runs
     * the first search with no course type.
     */
    override fun getMediaCategorySuccess(data: List<CourseLibraryCategoryBean>?) {
        ids = (if (data.isNullOrEmpty()) {
            0
        } else {
            data!![0].id
        }).toString()
        filterAdapter.setNewData(data)
        search(courseType = null)
    }

    override fun searchCourseLibraryKeySuccess(data: List<String>?) {
        searchAdapter.setNewData(data)
    }

    /**
     * Page 1 replaces the list and clears the selection since old positions no longer apply; later
     * pages append. Either way the matching refresh or load-more indicator is finished.
     */
    override fun searchCourseLibrarySuccess(data: CourseLibraryBean?) {
        data?.list?.let { list ->
            if (mPageNo == 1) {
                contentAdapter.setNewData(list)
                contentIndex = null
                btn.visibility = View.GONE
                mRefresh.finishRefresh()
            } else {
                contentAdapter.addData(list)
                mRefresh.finishLoadMore()
            }
        }
        // A null list still has to stop the running refresh or load-more indicator.
        if (data?.list == null) {
            if (mPageNo == 1) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
        }
        val size = if (data?.list == null) {
            0
        } else {
            data.list.size
        }
        // A full page leaves load-more enabled: 20 rows keep it on, 13 rows switch it off.
        mRefresh.setEnableLoadMore(size >= pageSize)
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so the base teardown runs last.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * The details screen reports back a "position" and a "type"; the bean at that position is
     * returned with the type as the chosen option, with position defaulting to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            contentAdapter.getItem(data.getIntExtra("position", 0))?.let { bean ->
                returnResult(bean, data.getIntExtra("type", 0))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
