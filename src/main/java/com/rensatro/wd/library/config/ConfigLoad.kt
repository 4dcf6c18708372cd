/*
 * Runs one-time startup setup for the app from a single entry point. Toasts, the app manager,
 * logging, both chat clients and the file downloader are set up first. Global defaults for the
 * pull-to-refresh header and footer follow.
 */
package com.rensatro.wd.library.config

import android.app.Application
import android.content.Context
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.R
import com.rensatro.wd.library.manager.AppManager
import com.rensatro.wd.library.util.ToastUtil
import com.liulishuo.filedownloader.FileDownloader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

object ConfigLoad {

    fun init(app: Application) {
        ToastUtil.init(app)
        AppManager.init(app)
        // Logging is configured before the chat clients start, so any log calls they make go
        // through the finished configuration.
        LogConfig.init(app)
        Common.imClient.init(app)
        Common.timClient.init(app)
        FileDownloader.setup(app)

        // These creators are stored globally and run once for every SmartRefreshLayout built
        // afterwards. Setting them before any layout exists lets every refresh view pick them up.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, refreshLayout: RefreshLayout ->
            refreshLayout.setPrimaryColorsId(R.color.refresh_primary_col) //top view background color
            // FixedBehind keeps the header still behind the content while the content is pulled.
            ClassicsHeader(context).apply { setSpinnerStyle(SpinnerStyle.FixedBehind) }
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, refreshLayout ->
            refreshLayout.setPrimaryColorsId(R.color.refresh_primary_col) //Bottom view background color
            ClassicsFooter(context).apply { setSpinnerStyle(SpinnerStyle.FixedBehind) }
        }

    }

}
