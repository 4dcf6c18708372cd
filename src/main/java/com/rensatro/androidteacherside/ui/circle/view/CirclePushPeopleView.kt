/*
 * Callbacks that receive three kinds of push data, each a nested type of CirclePushBean. Any
 * result may be null.
 */
package com.rensatro.androidteacherside.ui.circle.view

import com.rensatro.androidteacherside.model.CirclePushBean
import com.rensatro.wd.library.ui.mvp.MvpView

interface CirclePushPeopleView : MvpView {

	fun getCirclePushListSuccess(data: CirclePushBean.CirclePushPeopleBean?);
	fun getCollectionPushListSuccess(data: CirclePushBean.CollectionPushRangeBean?);
	fun getCirclePushRangeListSuccess(data: CirclePushBean.CirclePushRangeBean?);

}
