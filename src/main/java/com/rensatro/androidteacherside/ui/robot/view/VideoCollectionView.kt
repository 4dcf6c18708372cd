/*
 * Callbacks for video-collection results; only creation has a failure callback.
 */
package com.rensatro.androidteacherside.ui.robot.view

import com.rensatro.wd.library.ui.mvp.MvpView

interface VideoCollectionView: MvpView {
    fun publishLiveSuccess(status: Int){}
    fun deleteLiveSuccess(){}
    fun createLiveSuccess(){}
    fun createLiveFailed(){}
}
