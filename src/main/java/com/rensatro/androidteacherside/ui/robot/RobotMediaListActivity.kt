/*
 * Runs a searchable media library screen. An outer pager holds three pages: the tabbed media
 * content, the saved search history and the live suggestions. Focus and text changes in the search
 * box move between these pages. Committing a key hides the keyboard and records the key in
 * LocalData history. It then asks each media fragment to reload, filtered by the chosen course
 * type, the filter ids and the key. Suggestions are requested from the presenter and come back
 * through searchRobotMediaKeySuccess.
 */
package com.rensatro.androidteacherside.ui.robot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.LocalData
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.model.RobotTypeEnum
import com.rensatro.androidteacherside.ui.robot.dialog.ImageTypeDialog
import com.rensatro.androidteacherside.ui.robot.fragment.RobotMediaListFragment
import com.rensatro.androidteacherside.ui.robot.pop.RobotMediaListTypePop
import com.rensatro.androidteacherside.ui.robot.presenter.RobotMediaPresenter
import com.rensatro.androidteacherside.ui.robot.view.RobotMediaView
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.BaseViewPagerAdapter
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.StringUtil
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.dp2px
import com.rensatro.wd.library.util.hideSoftKeyboard
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.openSoftKeyboard
import com.rensatro.wd.library.util.setOnTextChangedListener
import com.rensatro.wd.library.widget.shortLineTablayout.TabLayout
import io.reactivex.disposables.Disposable

/**
 * - RobotMediaListActivity
 * - 媒体库
 */
class RobotMediaListActivity(override val contentLayout: Int = R.layout.activity_robot_media_list) : MvpActivity<RobotMediaPresenter>(), RobotMediaView {
	
	
	companion object {
		/**
		 * Starts the screen with a plain intent and no extras, so it always opens on the first
		 * RobotTypeEnum value.
		 */
		fun start(context: Context) {
			context.startActivity(Intent(context, RobotMediaListActivity::class.java))
		}
	}
	
	override val isTitleBar = false
	
	/**
	 * Views and adapters must exist before listeners can fire, and the closing search() runs with
	 * an empty key so the media tabs load at once.
	 */
	override fun initData(savedInstanceState: Bundle?) {
		setTitle(R.string.class_schedule_library_title)
		
		initView()
		initEvent()
		
		search()
	}
	
	/**
	 * Indexed by the content pager position, matching fragment keys 0 to 2.
	 */
	private val titles = arrayOf("图片", "视频", "音频")
	/**
	 * The current type; its title is the key under which LocalData keeps history.
	 */
	internal lateinit var courseType: RobotTypeEnum
	private val type: TextView by bindView(R.id.type)
	internal val search: EditText by bindView(R.id.search)
	private val cancel: View by bindView(R.id.cancel)
	private val tabLayout: TabLayout by bindView(R.id.tl_tab)
	private val filter: View by bindView(R.id.type_filter)
	internal val viewPager: ViewPager by bindView(R.id.view_pager)
	/**
	 * Built in code and placed as the first outer page; it gets a generated id because a fragment
	 * pager adds its fragments to the container by view id.
	 */
	private val content by lazy { ViewPager(this) }
	private val historyRecycler by lazy { RecyclerView(this) }
	internal lateinit var historyAdapter: BaseRcQuickAdapter<String>
	private val searchRecycler by lazy { RecyclerView(this) }
	internal lateinit var searchAdapter: BaseRcQuickAdapter<String>
	/**
	 * The filter selection returned by ImageTypeDialog, passed unchanged to the fragments and to
	 * the suggestion query.
	 */
	internal var ids = ""
	private val fragments by lazy {
		SparseArray<RobotMediaListFragment>().apply {
			put(0, RobotMediaListFragment.getInstance(CoursePictureBean.TypeEnum.IMAGE))
			put(1, RobotMediaListFragment.getInstance(CoursePictureBean.TypeEnum.VIDEO))
			put(2, RobotMediaListFragment.getInstance(CoursePictureBean.TypeEnum.VOICE))
		}
	}
	
	private fun initView() {
		courseType = RobotTypeEnum.values()[0]
		type.text = courseType.title
		// Keeps all three outer pages attached while switching between them.
		viewPager.offscreenPageLimit = 3
		viewPager.adapter = BaseViewPagerAdapter(listOf(content, historyRecycler, searchRecycler))
		
		content.id = View.generateViewId()
		content.offscreenPageLimit = fragments.size()
		content.adapter = object : BaseFragmentPagerAdapterV4(supportFragmentManager, fragments as SparseArray<Fragment>) {
			override fun getPageTitle(position: Int): CharSequence? = titles[position]
		}
		
		tabLayout.setSelectedTabIndicatorWidth(dp2px(this, 24f))
		tabLayout.setSelectedTabIndicatorHeight(dp2px(this, 2f))
		tabLayout.setupWithViewPager(content)
		
		historyRecycler.layoutManager = LinearLayoutManager(this)
		historyAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_schedule_library_history) {
			override fun convert(helper: BaseRcViewHolder, item: String) {
				helper.setText(R.id.content, item)
				helper.getView<View>(R.id.delete).setOnClickListener {
					// the header view takes the first adapter position
					val position = helper.adapterPosition - 1
					if (position in 0..historyAdapter.itemCount) {
						historyAdapter.remove(position)
						// Writes the remaining list back, replacing the stored history for the
						// current type.
						LocalData.setRobotMediaLibraryHistory(courseType.title, historyAdapter.data)
					}
				}
			}
		}
		historyAdapter.setHeaderView(layoutInflater.inflate(R.layout.view_class_schedule_library_history_header, historyRecycler, false))
		// Tapping a history entry runs a full search with it, which also returns to the content
		// page.
		historyAdapter.setOnItemClickListener { adapter, view, position -> historyAdapter.getItem(position)?.let { search(it) } }
		historyRecycler.adapter = historyAdapter
		
		searchRecycler.layoutManager = LinearLayoutManager(this)
		searchAdapter = object : BaseRcQuickAdapter<String>(R.layout.recycle_item_class_schedule_library_history) {
			override fun convert(helper: BaseRcViewHolder, item: String) {
				// Colours each suggestion against the box's current text, read at bind time.
				helper.setText(R.id.content, StringUtil.getDoubleColorText(item, search.text.toString(), ContextCompat.getColor(mContext, R.color.hint_col), ContextCompat.getColor(mContext, R.color.content_col)))
				// Suggestions cannot be deleted, so the row's delete button is hidden.
				helper.setGone(R.id.delete, false)
			}
		}
		searchAdapter.setOnItemClickListener { adapter, view, position -> searchAdapter.getItem(position)?.let { search(it) } }
		searchRecycler.adapter = searchAdapter
	}
	
	private fun initEvent() {
		type.setOnClickListener {
			RobotMediaListTypePop.show(type.parent as View) { type ->
				if (courseType != type) {
					this@RobotMediaListActivity.type.text = type.title
					this@RobotMediaListActivity.courseType = type
					when (viewPager.currentItem) {
						0 -> this@RobotMediaListActivity.search()
						1 -> showHistoryList()
						2 -> showSearchList(search.text.toString())
					}
				}
			}
		}
		
		search.setOnFocusChangeListener { v, hasFocus ->
			if (hasFocus) {
				if (search.isBlank()) {
					showHistoryList()
				} else {
					showSearchList(search.text.toString())
				}
			}
		}
		search.setOnTextChangedListener { s, _, _, _ ->
			cancel.visibility = if (s.isBlank()) View.GONE else View.VISIBLE
			// This guard matters for cancel. It clears focus before calling setText(""), so the
			// resulting change does not jump back to the history page.
			if (search.hasFocus()) {
				if (s.isBlank()) {
					showHistoryList()
				} else {
					showSearchList(s.toString())
				}
			}
		}
		search.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				search(search.text.toString())
				true
			} else false
		}
		cancel.setOnClickListener {
			showContentList()
			search.setText("")
			search()
		}
		filter.setOnClickListener {
			// The dialog receives the current ids, and the callback stores the new ones and reruns
			// the search with the current key.
			ImageTypeDialog.show(this, ids) {
				this@RobotMediaListActivity.ids = it
				search()
			}
		}
		content.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
			override fun onPageSelected(position: Int) {
			}
		})
	}
	
	private fun showContentList() {
		// Returning to page 0 also drops focus and hides the keyboard, so the focus listener stays
		// quiet.
		viewPager.currentItem = 0
		search.clearFocus()
		hideSoftKeyboard(search)
	}
	
	internal fun showHistoryList() {
		viewPager.currentItem = 1
		search.requestFocus()
		search.openSoftKeyboard()
		// History is reread from LocalData each time the page is shown, so it reflects the latest
		// searches.
		historyAdapter.setNewData(LocalData.getRobotMediaLibraryHistory(courseType.title))
	}
	
	internal fun showSearchList(key: String) {
		viewPager.currentItem = 2
		// The result arrives asynchronously in searchRobotMediaKeySuccess.
		presenter.searchRobotMediaKey(courseType.getType(), key, ids)
	}
	
	/**
	 * Defaults take the box's text and the current type; a null type becomes an empty title and an
	 * empty type string.
	 */
	private fun search(key: String = search.text.toString(), courseType: RobotTypeEnum? = this@RobotMediaListActivity.courseType) {
		showContentList()
		// Every search, including the blank ones from initData and cancel, hands its key to the
		// history store.
		LocalData.setRobotMediaLibraryHistory(courseType?.title ?: "", key)
		fragments[0]?.search(ids, courseType?.getType()?.toString() ?: "", key)
		fragments[1]?.search(ids, courseType?.getType()?.toString() ?: "", key)
		fragments[2]?.search(ids, courseType?.getType()?.toString() ?: "", key)
		fragments[3]?.search(ids, courseType?.getType()?.toString() ?: "", key)
	}
	
	override fun searchRobotMediaKeySuccess(data: List<String>?) {
		// Replaces the whole suggestion list with the presenter's result.
		searchAdapter.setNewData(data)
	}
	
	private var searchDisposable: Disposable? = null
	
	override fun onDestroy() {
		// Disposed before super.onDestroy so no subscription outlives the activity.
		searchDisposable?.dispose()
		super.onDestroy()
	}
}
