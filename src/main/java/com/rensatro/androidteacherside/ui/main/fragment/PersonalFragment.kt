/*
 * Shows the signed-in user's avatar, name and integral total, and sends taps on the account rows
 * to their screens. Click listeners are attached once, on first visibility. The guide overlay is
 * requested on every change to visible. onResume refreshes the avatar and name from UserConfig.
 * loadData asks the presenter for the total, which comes back through getIntegralTotalSuccess to
 * drive the scrolling counter. A result carrying a "position" extra makes the hosting MainActivity
 * switch to that position.
 */
package com.rensatro.androidteacherside.ui.main.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.attendance.AttendanceLeaveActivity
import com.rensatro.androidteacherside.ui.integral.IntegralActivity
import com.rensatro.androidteacherside.ui.integral.presenter.IntegralPresenter
import com.rensatro.androidteacherside.ui.integral.view.IntegralVie
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.androidteacherside.ui.personal.PersonalActivity
import com.rensatro.androidteacherside.ui.setting.SettingActivity
import com.rensatro.androidteacherside.ui.wallet.WalletActivity
import com.rensatro.wd.library.ui.mvp.MvpFragment
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.isBlank
import com.rensatro.wd.library.util.load
import com.rensatro.wd.library.widget.NumberScrollTextView

class PersonalFragment : MvpFragment<IntegralPresenter>(), IntegralVie, View.OnClickListener {

    companion object {
        fun getInstance(): PersonalFragment {
            return PersonalFragment()
        }
    }

    // <editor-fold defaultstate="collapsed" desc="布局">
    override val contentLayout = R.layout.fragment_personal

    override fun isNeedReload(): Boolean {
        return true
    }

    private val info: View by bindView(R.id.ll_account_info)
    private val avatar: ImageView by bindView(R.id.civ_avatar_account)
    private val name: TextView by bindView(R.id.tv_username)
    private val integralLayout: View by bindView(R.id.ll_account_integral)
    private val integral: NumberScrollTextView by bindView(R.id.tv_account_integral)
    private val walletLayout: View by bindView(R.id.fl_wallet)
    private val wallet: View by bindView(R.id.tv_wallet)
    private val leave: View by bindView(R.id.tv_leave)
    private val setting: View by bindView(R.id.tv_setting)
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="基础接口">

    override fun onFragmentFirstVisible() {
        // Seeds the counter with "0" so getIntegralTotalSuccess can parse a number before the
        // first total arrives.
        integral.text = "0"


        info.setOnClickListener(this)
        integralLayout.setOnClickListener(this)
        walletLayout.setOnClickListener(this)
        leave.setOnClickListener(this)
        setting.setOnClickListener(this)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible) {
            showGuide()
        }
    }

    /**
     * The class-name label, together with setShowCounts(1) and alwaysShow(false), limits this
     * guide page to a single showing, so repeated visibility changes do not show it again.
     */
    private fun showGuide() {
        NewbieGuide.with(activity as Activity?)
                .setLabel(javaClass.name)
                .setShowCounts(1)
                .alwaysShow(false)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(integralLayout, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                        .addHighLight(wallet, HighLight.Shape.ROUND_RECTANGLE, 5, 0, null)
                        .setLayoutRes(R.layout.guide_main_personal, R.id.guide_btn)
                        .setEverywhereCancelable(false))
                .show()
    }
    // </editor-fold>

    override fun onResume() {
        super.onResume()
        // The bound views below are looked up from the fragment's view, so the refresh is skipped
        // while there is none.
        if (view == null) {
            return
        }
        UserConfig.userInfo?.let {
            // A null photo becomes an empty string, and default_avatar is passed as the fallback
            // image.
            avatar.load(it.photo ?: "", true, R.mipmap.default_avatar)
            name.text = it.userName
        }
    }

    override fun loadData() {
        presenter.getIntegralTotal()
    }

    override fun getIntegralTotalSuccess(data: Int) {
        // Reads the number currently on screen, with a blank counter counting as 0; parseInt
        // throws if the text is not a plain integer.
        val oInteger = if (integral.isBlank()) {
            0
        } else {
            Integer.parseInt(integral.text.toString())
        }
        // The animation always runs from 0, not from the old value. For example, if "120" is shown
        // and data is 150, it counts 0→150; if data is 120, the text is just rewritten with no
        // animation.
        if (oInteger != data) {
            integral.setFromAndEndNumber(0, data)
            integral.start()
        } else {
            integral.text = oInteger.toString()
        }
    }

    override fun onClick(v: View) {
        when(v) {
            info -> PersonalActivity.start(context)
            // Started with this fragment rather than a context, so its result comes back to
            // onActivityResult below; the displayed total text is handed over as well.
            integralLayout -> IntegralActivity.start(this, integral.text.toString())
            walletLayout -> WalletActivity.start(context)
            leave -> AttendanceLeaveActivity.start(context)
            setting -> SettingActivity.start(context)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 marks a missing extra; a returned position of 2, for example, calls
        // MainActivity.skip(2).
        if (resultCode == Activity.RESULT_OK && data != null) {
            val position = data.getIntExtra("position", -1)
            if (position != -1) {
                (activity as MainActivity).skip(position)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
