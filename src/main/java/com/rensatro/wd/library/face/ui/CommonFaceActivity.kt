/*
 * Runs a front-camera face capture screen, then crops the captured face image and uploads it, and
 * reports the resulting URL to whoever started the screen. A caller starts it through the
 * companion, which stores the callback in a static field and passes the title and display flags as
 * intent extras that onCreate reads back. The base class drives detection and calls back into the
 * tip, timeout and saveImage hooks here. saveImage leads to decoding, cropping and uploading, and
 * either upload outcome ends in the stored callback plus finish. The camera permission request is
 * held as a disposable and released in onDestroy.
 */
package com.rensatro.wd.library.face.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.baidu.idl.face.platform.utils.Base64Utils
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.face.R
import com.rensatro.wd.library.qiniu.QiniuUploadHelper
import com.rensatro.wd.library.ui.dialog.CommonProgressDialog
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import java.io.ByteArrayOutputStream

//百度人脸识别
open class CommonFaceActivity : BaseFaceActivity() {

    override fun getFacing(): Int = Camera.CameraInfo.CAMERA_FACING_FRONT
    override fun getContentLayout(): Int = R.layout.common_activity_face
    private val topBack by bindView<View>(R.id.iv_top_back)
    private val bottomBack by bindView<View>(R.id.tv_bottom_back)
    private val mTitle by bindView<TextView>(R.id.tv_title)
    private val mHint by bindView<TextView>(R.id.tv_hint)
    private val mHintTip by bindView<TextView>(R.id.tv_hint_tips)
    private val mTipsView by bindView<TextView>(R.id.tv_tips)
    private val retryView by bindView<View>(R.id.tv_retry_face)
    protected open val top = true
    private var disposable: Disposable? = null
    /**
     * Captures whatever callback the companion held when this instance was built, so onDestroy can
     * tell whether the static field still belongs to this screen.
     */
    private val ownCallback: Callback? = mCallback

    companion object {
        var mCallback: Callback? = null
        /**
         * Wraps a plain lambda into a Callback whose onFailure does nothing, so with this overload
         * a denied permission or a failed upload closes the screen without notifying the caller.
         */
        fun startActivityForResult (activity: Activity,
                                    @StringRes title: Int,
                                    top: Boolean = true,
                                    hint: Boolean = true,
                                    tip: String? = null,
                                    body: (String) -> Unit) {
            val callback = object : Callback {
                override fun onSuccess(url: String) {
                    body(url)
                }
                override fun onFailure() {

                }
            }
            startActivityForResult(activity,title,top,hint,tip,callback)
        }
        /**
         * The result does not come back through an Activity result; it comes through the static
         * mCallback. A second launch before the first screen is destroyed therefore replaces the
         * first caller's callback.
         */
        fun startActivityForResult (activity: Activity,
                                    @StringRes title: Int,
                                    top: Boolean,
                                    hint: Boolean = true,
                                    tip: String? = null,
                                    resultCallback: CommonFaceActivity.Companion.Callback) {
            mCallback = resultCallback
            val intent = Intent(activity, CommonFaceActivity::class.java)
            intent.putExtra("title",activity.getString(title))
            intent.putExtra("top",top)
            intent.putExtra("hint",hint)
            // The extra is only put when tip is non-null, which lets onCreate keep the layout's
            // default tip text otherwise.
            tip?.let {
                intent.putExtra("tip", it)
            }
            activity.startActivity(intent)
        }
        interface Callback {
            fun onSuccess(url: String)
            fun onFailure()
        }
    }
    override fun onCreate() {
        val title = intent.getStringExtra("title")
        setTitle(title, intent.getBooleanExtra("top",true))
        val hint = intent.getBooleanExtra("hint", true)
        // Only switches the hint on; when hint is false the view keeps whatever visibility the
        // layout gives it.
        if (hint) {
            mHint.visibility = View.VISIBLE
        }
        val tip = intent.getStringExtra("tip")
        if (tip != null) {
            mHintTip.text = tip
        }
        checkPermissions()
        topBack.setOnClickListener {
            onBackPressed()
        }
        bottomBack.setOnClickListener {
            onBackPressed()
        }
        // Pairs with onRefreshTimeoutView. The timeout calls onPause and shows this button, and a
        // tap calls onResume directly to restart detection, then hides the button again.
        retryView.setOnClickListener {
            onResume()
            retryView.visibility = View.GONE

        }
    }
    //设置标题
    private fun setTitle(title: String, top: Boolean) {
        mTitle.setText(title)
        // With top false, only the bottom back button is made visible, and the top one keeps its
        // layout visibility.
        if (top) {
            topBack.visibility = View.VISIBLE
            bottomBack.visibility = View.GONE
        } else {
            bottomBack.visibility = View.VISIBLE
        }
    }
    @SuppressLint("SetTextI18n")
    override fun onRefreshTipsView(isAlert: Boolean, message: String) {
        // An alert always shows the fixed standard-detection string. A non-alert with an empty
        // message leaves the previous tip on screen.
        if (isAlert) {
            mTipsView.setText(R.string.detect_standard)
        } else {
            if (TextUtils.isEmpty(message).not()) {
                mTipsView.text = message
            }
        }
    }

    override fun onRefreshSuccessView(isShow: Boolean) {

    }
    //超时
    override fun onRefreshTimeoutView() {

        onPause()
        retryView.visibility = View.VISIBLE
    }

    override fun volumeChanged(enable: Boolean) {

    }
    //保存图片
    override fun saveImage(base64ImageMap: HashMap<String, String>) {
        uploadImage(base64ImageMap)
    }
    //上传图片
    private fun uploadImage(base64ImageMap: HashMap<String, String>) {
        // Only the first entry of the map is uploaded and any others are ignored. An empty map
        // does nothing at all, so neither the callback nor finish runs.
        val iterator = base64ImageMap.entries.iterator()
        if (iterator.hasNext()) {
            var imageByteData = base64ToBytes(iterator.next().value)
            imageByteData = cutBitmap(imageByteData)
            CommonProgressDialog.show(this, 0L, "正在验证人脸")
            QiniuUploadHelper.uploadFile(imageByteData,object: QiniuUploadHelper.IUploadCallBack {
                override fun onUploadSucceed(imageUrl: String) {
                    CommonProgressDialog.loadingDismiss(this@CommonFaceActivity)
                    mCallback?.onSuccess(imageUrl)
                    finish()
                }

                override fun onProgressUpdate(filePath: String, key: String, percent: Double) {
                    Common.log.e("key:$key,pecent:$percent")
                }

                // Dismisses the progress dialog first, then posts the toast, failure callback and
                // finish to the UI thread with runOnUiThread.
                override fun onUploadFailed() {
                    CommonProgressDialog.loadingDismiss(this@CommonFaceActivity)
                    runOnUiThread {
                        showToast(R.string.upload_failed)
                        mCallback?.onFailure()
                        finish()
                    }
                }

            })
        }
    }
    //图片裁剪（去多余背景）
    private fun cutBitmap(bitmapdata: ByteArray): ByteArray {
        var bitmapdata = bitmapdata
        // If decoding fails, bitmap is null and the original bytes are returned uncropped.
        val bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.size)
        var bitmap1: Bitmap? = null
        if (bitmap != null) {
            // The crop keeps a window two thirds the size of the image, offset by one eighth from
            // the top left. For example, a 640x480 image gives x=80, y=60, w=426 and h=320, so the
            // window ends at 506 and 380, inside the bounds.
            val x = bitmap.width / 8
            val y = bitmap.height / 8
            val w = bitmap.width * 2 / 3
            val h = bitmap.height * 2 / 3
            bitmap1 = Bitmap.createBitmap(bitmap, x, y, w, h)
        }
        if (bitmap1 != null) {
            val baos = ByteArrayOutputStream()
            // Re-encodes the crop as PNG, which is lossless, so the quality value of 100 has no
            // effect on the output.
            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos)
            baos.toByteArray()?.let {
                bitmapdata = it
            }
        }
        return bitmapdata
    }
    //base64 转 bytes
    private fun base64ToBytes(base64Data: String): ByteArray {
        return Base64Utils.decode(base64Data, Base64Utils.NO_WRAP)
    }
    //权限判断
    private fun checkPermissions() {
        disposable = RxPermissions(this).request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (!granted) {
                        // Any denial, including one that asks the system not to ask again, ends
                        // the screen rather than retrying the request.
                        showToast(R.string.camera_permissions_decline)
                        // Denying the camera permission calls onFailure, as does a failed upload.
                        mCallback?.onFailure()
                        finish()
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the permission result from reaching a destroyed activity.
        disposable?.dispose()
        // Cleared here, if still this screen's own, so the static field does not hold the
        // caller's callback after this screen is gone.
        if (mCallback === ownCallback) {
            mCallback = null
        }
    }
}
