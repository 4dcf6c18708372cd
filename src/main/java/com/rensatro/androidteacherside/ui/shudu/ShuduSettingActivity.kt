/*
 * Shows the class's students as rows with an avatar and a named switch, and lets the teacher
 * toggle each student's video switch. initData builds the adapter, click handling and dividers,
 * then asks the presenter for the list. The presenter answers through getShuduStudentListSuccess,
 * which fills the list, and through updateShuduStudentSwitchSuccess. Only that second callback
 * changes an item's state, and it then redraws only the switch in that one row.
 */
package com.rensatro.androidteacherside.ui.shudu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.ShuduStudentBean
import com.rensatro.androidteacherside.ui.shudu.presenter.ShuduPresenter
import com.rensatro.androidteacherside.ui.shudu.view.ShuduView
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.bindView
import android.content.Intent

class ShuduSettingActivity(override val contentLayout: Int = R.layout.activity_shudu_setting):MvpActivity<ShuduPresenter>(),ShuduView {

    companion object{
        fun start(fragment: Fragment){
            // The intent is built with the fragment's host activity as its context.
            fragment.startActivity(Intent(fragment.activity,ShuduSettingActivity::class.java))
        }
    }
    private val recycler by bindView<RecyclerView>(R.id.recycle)
    private lateinit var adapter: BaseRcQuickAdapter<ShuduStudentBean.Item>

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.shudu_setting_title)
        adapter = object :BaseRcQuickAdapter<ShuduStudentBean.Item>(R.layout.recycle_item_shudu_setting){

            override fun onBindViewHolder(holder: BaseRcViewHolder, position: Int, payloads: MutableList<Any>) {
                // A non-empty payload comes from notifyItemChanged(position, "state") in
                // updateShuduStudentSwitchSuccess, so the row skips a full rebind that would
                // reload the avatar.
                if(payloads.isEmpty()){
                    super.onBindViewHolder(holder, position, payloads)
                }else{
                    // Partial refresh: only the switch state changes
                    val item = getItem(position)
                    if (item != null){
                        // The same Switch view shows the student's name as its text and the video
                        // state as its checked flag.
                        val switch = holder.getView<Switch>(R.id.tv_name)
                        switch.isChecked = item.videoSwitch == 1
                    }
                }
            }

            override fun convert(helper: BaseRcViewHolder, item: ShuduStudentBean.Item) {
                helper.setImageURI(R.id.iv_avatar,item.photo)
                val switch = helper.getView<Switch>(R.id.tv_name)
                switch.text = item.studentName
                // A value of 1 shows as checked and any other value as unchecked.
                switch.isChecked = item.videoSwitch == 1
            }
        }
        adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = adapter.getItem(position)
                if (item != null){
                    // The item is left unchanged here: the flipped value is sent, and the row
                    // updates only when the presenter reports success. A value of 0 is sent as 1,
                    // and any other value, including 1, is sent as 0.
                    presenter.updateShuduStudentSwitch(position,item.id,if(item.videoSwitch == 0) 1 else 0)
                }
            }
        })
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.addItemDecoration(object :UniversalItemDecoration(true){

            // This size is read once when the decoration is created and then reused as the bottom
            // gap of every row.
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)
            override fun getItemOffsets(position: Int): Decoration {
                val colorDecoration = ColorDecoration()
                colorDecoration.setBottom(margin)
                colorDecoration.setDecorationColor(ContextCompat.getColor(this@ShuduSettingActivity,R.color.divider_col))
                return colorDecoration
            }

        })
        // This request comes last because its callbacks use adapter, a lateinit that would throw
        // if it were still unassigned.
        presenter.getShuduStudentList()
    }

    override fun getShuduStudentListSuccess(data: ShuduStudentBean?) {
        // The new data replaces the whole list.
        adapter.setNewData(data?.switchList)
    }

    override fun updateShuduStudentSwitchSuccess(position: Int,state:Int) {
        // If no item sits at that position anymore, nothing is changed or redrawn.
        adapter.getItem(position)?.run {
            videoSwitch = state
            adapter.notifyItemChanged(position,"state")
        }
    }
}
