/*
 * Scans a QR code with the camera and hands the decoded text to a callback set by
 * startActivityForResult. The callback lives in the companion object, so all instances share it;
 * it is set before launch, called once on a successful decode, and cleared in onDestroy. Camera
 * permission is requested at start, and a refusal closes the screen. The camera runs from onResume
 * to onStop, and the toolbar button toggles the flashlight. A picture returned with request code
 * 188 is decoded and reported through the same delegate method.
 */
package com.rensatro.androidteacherside.ui.robot

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.rensatro.androidteacherside.R
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.ui.base.BaseActivity
import com.rensatro.wd.library.util.bindView
import com.rensatro.wd.library.util.showToast
import com.luck.picture.lib.PictureSelector
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

class ScanActivity : BaseActivity(), QRCodeView.Delegate {

    override var isTitleBar = false

    override val contentLayout: Int = R.layout.activity_scan

    private val light by bindView<View>(R.id.iv_common_right)
    private val mZBarView: ZXingView by bindView(R.id.zbarview)

    /**
     * Flashlight state is tracked here only; it is never read back from the view.
     */
    private var isLight = false

    /**
     * Kept so the permission subscription can be disposed in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun initData(savedInstanceState: Bundle?) {
        mZBarView.setDelegate(this)

        light.setOnClickListener {
            isLight = !isLight
            if (isLight) {
                mZBarView.openFlashlight()
            } else {
                mZBarView.closeFlashlight()
            }
        }

        checkPermissions()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    private fun checkPermissions() {
        // Only a denial acts; when granted nothing happens here, since onResume starts the camera.
        disposable = RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
            if (!it) {
                showToast(this, R.string.camera_permissions_decline)
                finish()
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Spotting stops first so no further results arrive while this one is handled; on a null
        // result it is restarted so scanning continues.
        mZBarView.stopSpot()
        if (null != result) {
            vibrate()
            // The callback is null when the activity was started some other way, and the result is
            // then dropped.
            mCallback?.onSuccess(result)
            finish()
        } else {
            showToast(this, "二维码识别错误")
            mZBarView.startSpot()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Common.log.e("打开相机出错")
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        Common.log.e("摄像头环境亮度发生变化:" + if (isDark) "变暗" else "不变暗")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 188 && resultCode == RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first selected picture is decoded; its result comes back through
            // onScanQRCodeSuccess.
            val localMedia = selectList[0]
            val picturePath = localMedia.path
            mZBarView.decodeQRCode(picturePath)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Started on every resume and stopped in onStop, so the camera is released whenever the
        // screen is hidden.
        mZBarView.startCamera()
        mZBarView.startSpotAndShowRect()
    }

    override fun onStop() {
        mZBarView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        mZBarView.onDestroy()
        // Cleared so the static field does not keep the caller's lambda alive after this screen.
        mCallback = null
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {

        private var mCallback: Callback? = null

        interface Callback {
            fun onSuccess(result: String)
        }

        /**
         * Launches with startActivity; the result reaches the caller only through body, not
         * through onActivityResult.
         */
        fun startActivityForResult(context: Context, body: (String) -> Unit) {
            mCallback = object : Callback {
                override fun onSuccess(result: String) {
                    body(result)
                }
            }
            context.startActivity(Intent(context, ScanActivity::class.java))
        }
    }
}
