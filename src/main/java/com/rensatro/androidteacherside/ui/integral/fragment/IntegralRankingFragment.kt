/*
 * Shows a ranked list of points: when the fragment is first shown, it sets up a vertical list with
 * colored dividers and a row adapter, then asks the presenter for ranking data. The presenter
 * calls back getIntegralRankingSuccess, which swaps in a single header holding the viewer's own
 * rank and replaces the rows. The adapter is lateinit, so it must be assigned before that callback
 * arrives. That is why the request is sent as the last step of setup.
 */
package com.rensatro.androidteacherside.ui.integral.fragment

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.model.IntegralRankingBean
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.wd.library.adapter.BaseRcQuickAdapter
import com.rensatro.wd.library.adapter.BaseRcViewHolder
import com.rensatro.wd.library.adapter.decoration.UniversalItemDecoration
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.widget.CommonEmptyView

/**
 * desc   : 积分排名界面
 */
class IntegralRankingFragment : MvpFragment<IntegralPresenter>(), IntegralVie {
    override val contentLayout: Int get() = R.layout.fragment_integral_ranking

    private val recycle: RecyclerView by bindView(R.id.integral_ranking_recycle)

    /**
     * Assigned only in onFragmentFirstVisible. Reading it earlier, for example from a callback
     * that arrives before setup, throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: BaseRcQuickAdapter<IntegralRankingBean.Item>

    override fun onFragmentFirstVisible() {
        recycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycle.addItemDecoration(object : UniversalItemDecoration(true) {
            // Read once when the decoration is built. Every item then gets a bottom offset of this
            // many pixels, painted in the divider color.
            private val margin = resources.getDimensionPixelSize(R.dimen.common_divider_size)
            override fun getItemOffsets(position: Int): Decoration {
                return ColorDecoration().apply {
                    bottom = margin
                    decorationColor = ContextCompat.getColor(context, R.color.divider_col)
                }
            }
        })
        adapter = object : BaseRcQuickAdapter<IntegralRankingBean.Item>(R.layout.recycle_item_integral_ranking) {
            // Binds one row. The rank, name and points all share one color, which is picked by
            // rank below.
            override fun convert(helper: BaseRcViewHolder, item: IntegralRankingBean.Item) {
                val tvRanking = helper.getView<TextView>(R.id.tv_integral_item_ranking)
                tvRanking.text = item.ranking.toString()
                // A null photo is passed as an empty string rather than null.
                helper.setImageURI(R.id.iv_integral_item_photo, item.photo ?: "")
                val tvName = helper.getView<TextView>(R.id.tv_integral_item_name)
                tvName.text = item.name
                tvName.paint.isFakeBoldText = true
                val tvValue = helper.getView<TextView>(R.id.tv_integral_item_value)
                tvValue.text = item.total_integral.toString()
                //颜色
                val color = when (item.ranking) {
                    1 -> Color.parseColor("#EE7779")
                    2 -> Color.parseColor("#F6C75F")
                    3 -> Color.parseColor("#81BAF9")
                    4 -> Color.parseColor("#1C202D")
                    else -> Color.parseColor("#BABABA")
                }
                tvRanking.setTextColor(color)
                tvName.setTextColor(color)
                tvValue.setTextColor(color)
            }
        }
        // Shown by the adapter when the row data is empty.
        adapter.setEmptyView(CommonEmptyView(context, emptyRes = R.mipmap.integral_ranking_empty, emptyText = R.string.integral_rank_empty))
        recycle.adapter = adapter
        //请求数据
        presenter.getIntegralRanking()
    }

    /**
     * The header is inflated against recycle with attachToRoot false. It gets the list's layout
     * params but is not added to it here, so the adapter can add it.
     */
    private fun getHeaderView(rank: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.recycle_item_integral_ranking_header, recycle, false)
        val tvValue = view.findViewById<TextView>(R.id.tv_integral_value)
        tvValue.text = rank.toString()
        return view
    }

    override fun getIntegralRankingSuccess(data: IntegralRankingBean?) {
        // Clearing first keeps exactly one header when results arrive more than once.
        adapter.removeAllHeaderView()
        // A null response shows rank 0.
        adapter.addHeaderView(getHeaderView(data?.nowRank ?: 0))
        adapter.setNewData(data?.list)
    }
}
