/*
 * Optional setup hooks with empty defaults, called by BaseActivity.onCreate.
 */
package com.rensatro.wd.library.ui.base

import android.os.Bundle

interface BaseActivityInterFace : BaseInterFace {

    fun initData(savedInstanceState: Bundle?) {}

    fun beforeInit() {}
}
