/*
 * Full-screen pager of course pictures. start serializes the list to JSON in the "data" extra, and
 * data parses it back on first use. initData adds one RobotMediaImageFragment per picture and
 * keeps every page in memory. It opens at the "index" extra and keeps an "n/total" label in step
 * with page changes. A play request reaches the caller through onPlay, which forwards to the
 * lambda given to start.
 */
package com.rensatro.androidteacherside.ui.robot

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.CoursePictureBean
import com.rensatro.androidteacherside.ui.robot.fragment.RobotMediaImageFragment
import com.rensatro.wd.library.adapter.BaseFragmentPagerAdapterV4
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import android.support.v4.view.ViewPager

class RobotMediaImageActivity(override val contentLayout: Int = R.layout.activity_class_schedule_ocr) : BaseActivity() {

    override val isTitleBar = false
    private val pagNumber:TextView by bindView(R.id.page_number)
    private val viewPager:ViewPager by bindView(R.id.view_pager)

    private val adapter by lazy { BaseFragmentPagerAdapterV4(this, SparseArray()) }

    /**
     * Parsed once on first access; the data!! uses below assume start set the extra and it parsed
     * to a list.
     */
    private val data: List<CoursePictureBean>? by lazy {
        val result: String = intent.getStringExtra("data")
        JSON.parseArray(result,CoursePictureBean::class.java)
    }

    /**
     * Non-null view of data for other classes; it throws if parsing produced null.
     */
    val beanList: List<CoursePictureBean>
        get() = data!!


    private val index by lazy { intent.getIntExtra("index",0) }

    override fun initData(savedInstanceState: Bundle?) {
        // The label starts at 1/total even when index is not zero. Setting currentItem later fires
        // onPageSelected, so with index 2 of 5 it changes from 1/5 to 3/5.
        setPageNumber(0)
        viewPager.adapter = adapter
        val size = data!!.size
        (0 until size).forEach{
            adapter.addData(RobotMediaImageFragment.getInstance(it),it)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                setPageNumber(position)
            }
        })
        // Uses the page count as the limit, so no page's fragment is torn down while swiping.
        viewPager.offscreenPageLimit = adapter.count
        viewPager.currentItem = index
    }

    @SuppressLint("SetTextI18n")
    private fun setPageNumber(position: Int){
        // position is zero-based: page 0 of 4 pictures shows 1/4.
        pagNumber.text = "${position + 1}/${data!!.size}"
    }

    /**
     * Does nothing when no listener is set, for example after onDestroy cleared it.
     */
    fun onPlay(){
        listener?.onPlay()
    }

    companion object{

        /**
         * Static, so only the callback from the most recent start fires; onDestroy clears it unless the screen is being recreated.
         */
        private var listener:Listener? = null

        fun start(context: Context, data: List<CoursePictureBean>, index: Int, body:() -> Unit){
            // Wraps the caller's lambda in a Listener so that onPlay can invoke it later from this
            // screen.
            this.listener = object : Listener{
                override fun onPlay() {
                    body()
                }
            }
            val intent = Intent(context,RobotMediaImageActivity::class.java)
            intent.putExtra("data",JSON.toJSONString(data))
            intent.putExtra("index",index)
            context.startActivity(intent)
        }

        interface Listener{
            fun onPlay()
        }

    }

    override fun onDestroy() {
        if (!isChangingConfigurations) listener = null
        super.onDestroy()
    }

}
