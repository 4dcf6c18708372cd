package com.rensatro.wd.library.ui.mvp

import com.rensatro.wd.library.ui.base.BaseView

/**
 * V层Mvp View
 */
interface MvpView : BaseView
