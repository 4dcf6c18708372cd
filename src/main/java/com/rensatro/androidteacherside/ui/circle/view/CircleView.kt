/*
 * Callbacks for circle screens. Every method has an empty default body, so an implementer
 * overrides only the results it handles.
 */
package com.rensatro.androidteacherside.ui.circle.view

import android.support.v7.app.AppCompatActivity
import com.rensatro.androidteacherside.model.CircleBean
import com.rensatro.androidteacherside.model.CircleEditBean
import com.rensatro.androidteacherside.model.CircleStatisticsBean
import com.rensatro.androidteacherside.model.CircleStudentCountBean
import com.rensatro.androidteacherside.model.DeleteCircleReason
import com.rensatro.androidteacherside.ui.circle.dialog.CircleLibraryContentDialog
import com.rensatro.androidteacherside.weidget.CircleCommentView
import com.rensatro.wd.library.ui.mvp.MvpView

interface CircleView : MvpView {
    fun getCircleListSuccess(data: CircleBean?) {

    }

    fun saveCircleEditSuccess() {

    }

    fun getEditCircleContentSuccess(data: CircleEditBean?) {

    }

    fun getCircleStatisticsSuccess(data: CircleStatisticsBean?) {

    }

    fun getCircleStudentCountListSuccess(data: CircleStudentCountBean?) {

    }

    /**
     * Passes the activity and dialog back together with the content, so the implementer gets them
     * along with the result.
     */
    fun getCircleContentSuccess(activity: AppCompatActivity, dialog: CircleLibraryContentDialog, content: String) {

    }

    fun publishOffSpringSuccess() {

    }

    fun commentCircleSuccess(commentView: CircleCommentView, commentBean: CircleBean.Item.Comment) {

    }

    fun deleteCircleCommentSuccess(commentId: String){

    }

    fun deleteCircleSuccess(id:Int){

    }

    /**
     * Unlike the version in CircleStudentCountView, this takes a single Int item id instead of a
     * String of ids.
     */
    fun getDeleteCircleReasonSucc(itemId: Int, data: DeleteCircleReason) {

    }
}
