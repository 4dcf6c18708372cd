/*
 * Fullscreen splash screen that waits two seconds, then opens the login screen for signed-out
 * users or the main screen for signed-in ones. While a user is signed in, it also listens on the
 * rx bus for ForceOfflineEvent and, after the same delay, runs offline or logout handling. Every
 * subscription is kept in mDisposable or the CompositeDisposable, and both are disposed in
 * onDestroy.
 */
package com.rensatro.androidteacherside.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.rensatro.androidteacherside.R
import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.ui.login.LoginActivity
import com.rensatro.androidteacherside.ui.main.MainActivity
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.tim.ForceOfflineEvent
import com.rensatro.wd.library.ui.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class StartPageActivity(
        override val contentLayout: Int = R.layout.activity_start_page
) : BaseActivity() {

    private var mDisposable: Disposable? = null

    private val disposable = CompositeDisposable()

    override val isTitleBar = false

    override fun beforeInit() {
        //隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initData(savedInstanceState: Bundle?) {

        // If a launcher intent arrives while this activity is not the task root, the app is
        // already running, so the activity finishes at once instead of showing the splash again.
        if (!isTaskRoot) {
            val intent = getIntent()
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        // Removes any padding on rootView so the content reaches the screen edges in fullscreen
        // mode.
        rootView.setPadding(0, 0, 0, 0)

        if (!UserConfig.isLogin()) {
            mDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { LoginActivity.start(this) }
        } else {
            // Event types other than 3 and 2 are ignored.
            disposable.add(Common.rxBus.register(ForceOfflineEvent::class.java) {
                // 3：被挤下线，2：退出登录
                if (it.type == 3) {
                    disposable.add(Observable.timer(2, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { UserConfig.offline(this) })
                } else if (it.type == 2) {
                    disposable.add(Observable.timer(2, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { UserConfig.logout() })
                }
            })

            mDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { MainActivity.start(this) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any pending timer, so leaving before the two seconds pass does not
        // open the next screen.
        mDisposable?.dispose()
        disposable.dispose()
    }
}
