/*
 * Shared constant values for push, logging, network hosts, image URL suffixes, cache keys and the
 * token-expiry response code.
 */
package com.rensatro.wd.library.config

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

object Constants {
    // 推送通道设备号
    val DEVICE_ID: String get() = PushServiceFactory.getCloudPushService().deviceId
    // 设备类型(手机)
    const val DEVICE_TYPE = "2"
    // 日志开关
    val LOG_OPEN = false
    // 过滤日志Tag
    const val LOG_TAG = "WD_LOG"
    // 生产接口
    const val RELEASE_HOST = "https://online.host.example/api/"
    // 保存网络请求地址的接口Key
    const val NETWORK_PATH = "NETWORK_PATH"
    const val UPLOAD_FILE = "http://image.host.example/"
    const val DOWNLOAD_PATH = "DOWNLOAD_PATH"
    const val OBJECT_PATH = "OBJECT_PATH"
    // 图片压缩后缀
    const val QINIU_COMPRESS_PICTURE = ""
    // 头像压缩后缀(200x200)
    const val QINIU_COMPRESS_AVATAR_PICTURE =
            "?imageMogr2/thumbnail/200x200"
    // 自动旋转图片
    const val QINIU_ROTATE_PICTURE = "?imageMogr2/auto-orient"
    // im聊天文件缓存目录
    const val IM_CACHE_PATH = "IM_CACHE_PATH"
    // 照片上传裁剪目录
    const val PHOTO_CACHE_PATH = "PHOTO_CACHE_PATH"
    // token过期Code
    const val TOKEN_INVALID_CODE = 604

}
