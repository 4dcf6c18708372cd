/*
 * Sends video-collection requests through ApiExecutor.apiService and reports results to the
 * attached VideoCollectionView. Each request uses the presenter's context and disposable through
 * an HttpSubscriber. Create and delete send UserConfig.userId as an argument, while publish puts
 * it in its parameter map. Only creation reports failure to the view; delete and publish errors go
 * to HttpSubscriber's own handling.
 */
package com.rensatro.androidteacherside.ui.robot.presenter

import com.rensatro.androidteacherside.config.UserConfig
import com.rensatro.androidteacherside.model.VideoCollectionBean
import com.rensatro.androidteacherside.net.ApiExecutor
import com.rensatro.androidteacherside.ui.robot.view.VideoCollectionView
import com.rensatro.wd.library.net.exception.ApiException
import com.rensatro.wd.library.net.request
import com.rensatro.wd.library.net.subsriber.HttpSubscriber
import com.rensatro.wd.library.ui.mvp.MvpPresenter

class VideoCollectionPresenter: MvpPresenter<VideoCollectionView>() {
    //新建直播视频
    fun createLive(url: String, start: Long, end: Long){
        request(ApiExecutor.apiService.createLive(UserConfig.userId, url, start, end),
            object : HttpSubscriber<String>(context, disposable){
                override fun requestComplete(data: String?) {
                    // If the view has been detached, the null view turns this callback into a
                    // no-op.
                    view?.createLiveSuccess()
                }

                override fun requestError(exception: ApiException, code: Int, msg: String): Boolean {
                    view?.createLiveFailed()
                    // Returning the superclass result keeps HttpSubscriber's own error handling
                    // after the view is told.
                    return super.requestError(exception, code, msg)
                }
            })
    }

    //删除录播视频
    fun deleteVideo(id: Int){
        request(ApiExecutor.apiService.deleteLive(UserConfig.userId, id),
            object : HttpSubscriber<String>(context, disposable){
                override fun requestComplete(data: String?) {
                    view?.deleteLiveSuccess()
                }
            })
    }

    //发布直播视频
    fun publishLive(bean: VideoCollectionBean.Item, status: Int){
        // Keys are the request's field names, and LinkedHashMap keeps them in insertion order.
        val params = LinkedHashMap<String, String>()
        params["audit_state"] = status.toString()
        params["teacher_id"] = UserConfig.userId.toString()
        params["video_id"] = bean.id.toString()
        params["title"] = bean.title
        params["target_ids"] = bean.targetIds
        // Anything but true, including null, sends "0".
        params["voice"] = if(bean.videoVoice == true) "1" else "0"
        request(ApiExecutor.apiService.publishLive(params),
            object : HttpSubscriber<String>(context, disposable){
                override fun requestComplete(data: String?) {
                    // The status sent is passed back so the view knows which audit state was
                    // applied.
                    view?.publishLiveSuccess(status)
                }
            })
    }
}
