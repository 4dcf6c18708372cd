/*
 * Shows the installed app version, lets the user start a manual update check or open the agreement
 * page, and asks the presenter for the server's latest version when the screen initializes. The
 * presenter's answer comes back through getAppVersionSucc. If the server version text differs from
 * the installed version name and a download URL is present, it starts an AllenVersionChecker
 * download-only mission with a custom BaseDialog. Missions on the checker instance are cancelled
 * in onDestroy, so a download does not keep running after this screen is gone.
 */
package com.rensatro.androidteacherside.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.ui.personal.presenter.PersonalPresenter
import com.rensatro.androidteacherside.ui.personal.view.PersonalView
import com.rensatro.wd.library.bean.VersionBean
import com.rensatro.wd.library.ui.common.AgreementActivity
import com.rensatro.wd.library.ui.dialog.BaseDialog
import com.rensatro.wd.library.ui.mvp.MvpActivity
import com.rensatro.wd.library.util.VersionUtil
import com.rensatro.wd.library.util.bindView

/**
 *description: 关于微豆页面
 */
class VersionActivity(override val contentLayout: Int = R.layout.activity_version) :
    MvpActivity<PersonalPresenter>(),
    PersonalView {

    private val checkVersion by bindView<View>(R.id.fl_check_version)
    private val version by bindView<TextView>(R.id.tv_version)
    private val privacy by bindView<TextView>(R.id.privacy_policy)
    private var downloadUrl = ""

    override fun initData(savedInstanceState: Bundle?) {
        setTitle(R.string.about_weidou)
        // The installed version name is read from the package manager with flags 0, and is read
        // again when the server version arrives.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        version.text = getString(R.string.version_check_hint, versionName)
        checkVersion.setOnClickListener {
            // The manual check goes through VersionUtil rather than the presenter, so its result
            // does not pass through getAppVersionSucc.
            VersionUtil.autoCheckVersion()
        }
        privacy.setOnClickListener {
            AgreementActivity.start(this)
        }
        // This automatic check runs on every initialization, and its result arrives in
        // getAppVersionSucc.
        presenter.checkAppVersion()
    }

    override fun getAppVersionSucc(data: VersionBean) {
        super.getAppVersionSucc(data)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // TextUtils.equals is null-safe and compares exact text. For example, server "1.3.0"
        // against installed "1.2.0" continues. Any difference continues, including a server
        // version lower than the installed one, because no ordering is checked.
        if (!TextUtils.equals(data.versionCode, versionName)) {
            data.downloadUrl.let {
                // return@let exits only the let block, so a blank URL skips the dialog with no
                // message.
                if (it.isBlank()) return@let
                AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                        UIData.create().setDownloadUrl(data.downloadUrl)
                            .setContent("微豆v${data.versionCode}，是否要立即升级到最新版本？")
                            .setTitle("发现新版本！")
                    )
                    .setCustomVersionDialogListener { context, versionBundle ->
                        val baseDialog = BaseDialog(context, R.style.BaseDialog, R.layout.dialog_app_version)
                        // versionBundle is nullable, so a missing bundle leaves both text views
                        // empty instead of failing.
                        baseDialog.findViewById<TextView>(R.id.dia_app_version_tip).text = versionBundle?.content
                        baseDialog.findViewById<TextView>(R.id.dia_app_version_title).text = versionBundle?.title
                        baseDialog
                    }
                    .setDownloadAPKPath(Environment.getExternalStorageDirectory().toString() + "/rensatro")
                    .setApkName(data.downloadUrl.substring(it.lastIndexOf("/"), data.downloadUrl.length))
                    .setForceRedownload(true)
                    .executeMission(this)
            }
        }
    }

    /**
     * Starts a download-only mission for downloadUrl into the rensatro folder on external storage,
     * with a generic title and content. It returns immediately while downloadUrl is blank.
     */
    fun downloadApp() {
        if (downloadUrl.isBlank()) return
        val download =  AllenVersionChecker
            .getInstance()
            .downloadOnly(
                UIData.create().setDownloadUrl(downloadUrl)
                    .setContent("执行下载")
                    .setTitle("")
            )
        download.setDownloadAPKPath(Environment.getExternalStorageDirectory().toString() + "/rensatro")
            .setForceRedownload(true)
            .executeMission(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels every mission on the shared checker instance.
        AllenVersionChecker.getInstance().cancelAllMission()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VersionActivity::class.java))
        }
    }
}
