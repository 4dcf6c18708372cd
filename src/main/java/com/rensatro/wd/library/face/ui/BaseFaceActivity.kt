/*
 * Runs a face capture screen: it opens a camera, feeds each preview frame to the face SDK's
 * liveness strategy, and reports the results to subclasses through abstract view hooks. onCreate
 * sets up the SurfaceView, then onResume and surfaceChanged both call startPreview, which opens
 * the camera, sets its orientation and preview size, and registers this activity as the frame
 * callback. onPreviewFrame builds the liveness strategy on the first frame it receives. The
 * strategy reports back through onLivenessCompletion or onDetectCompletion, and both route the
 * status into onRefreshView. The mIsCompletion flag is shared by frames and callbacks, and once an
 * OK status arrives all later input is ignored. onPause and onStop release the camera and drop the
 * strategies, so a fresh strategy is built after the next resume.
 */
package com.rensatro.wd.library.face.ui

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.DisplayMetrics
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.ImageView

import com.baidu.aip.face.stat.Ast
import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.FaceStatusEnum
import com.baidu.idl.face.platform.IDetectStrategy
import com.baidu.idl.face.platform.IDetectStrategyCallback
import com.baidu.idl.face.platform.ILivenessStrategy
import com.baidu.idl.face.platform.ILivenessStrategyCallback
import com.baidu.idl.face.platform.utils.APIUtils
import com.baidu.idl.face.platform.utils.CameraPreviewUtils
import com.rensatro.wd.library.Common
import com.rensatro.wd.library.face.R
import com.rensatro.wd.library.face.utils.CameraUtils
import com.rensatro.wd.library.face.utils.VolumeUtils
import com.rensatro.wd.library.face.widget.FaceDetectRoundView

abstract class BaseFaceActivity : FragmentActivity(), SurfaceHolder.Callback,
    Camera.PreviewCallback, Camera.ErrorCallback,
    VolumeUtils.VolumeCallback, IDetectStrategyCallback, ILivenessStrategyCallback {
    /**
     * Set in startPreview to (0, 0, previewHeight, previewWidth), with width and height swapped,
     * and passed to the liveness strategy as the preview bounds; a 640x480 preview gives a rect
     * 480 wide and 640 tall.
     */
    private val mPreviewRect = Rect()
    protected open val openScanLine = true
    private var mCamera: Camera? = null
    private var mCameraParam: Camera.Parameters? = null
    private var mDisplayHeight: Int = 0
    private var mDisplayWidth: Int = 0
    private lateinit var mFaceConfig: FaceConfig
    private var mIDetectStrategy: IDetectStrategy? = null
    private var mILivenessStrategy: ILivenessStrategy? = null
    /**
     * Volatile so that a flag set by a completion callback is seen by the next onPreviewFrame
     * call.
     */
    @Volatile
    private var mIsCompletion: Boolean = false
    @Volatile
    private var mIsEnableSound: Boolean = true
    private var mIsCreateSurface: Boolean = false
    private var mObjectAnimator: ObjectAnimator? = null
    private var mPreviewDegree: Int = 0
    private var mPreviewHeight: Int = 0
    private var mPreviewWidth: Int = 0
    private var mSuccessView: ImageView? = null
    private var mSurfaceHeight: Int = 0
    private var mSurfaceHolder: SurfaceHolder? = null
    private lateinit var mSurfaceView: SurfaceView
    private var mSurfaceWidth: Int = 0
    private var mVolumeReceiver: BroadcastReceiver? = null

    /**
     * Index of the camera open() chose; displayOrientation reads it, so open() must run before the
     * orientation is computed.
     */
    private var mCameraId: Int = 0
    private var mBase64ImageMap = hashMapOf<String, String>()

    /**
     * Compared with Camera.CameraInfo.facing when choosing a camera; a value of 0 (back facing)
     * also adds 180 degrees to the liveness preview degree.
     */
    protected abstract fun getFacing(): Int
    protected abstract fun getContentLayout(): Int

    /**
     * Hook called at the end of onCreate(Bundle), after the content view and surface holder are
     * set up, so subclasses can look up their own views here.
     */
    protected abstract fun onCreate()

    /**
     * isAlert is true only for the pitch out-of-range statuses in onRefreshView.
     */
    protected abstract fun onRefreshTipsView(isAlert: Boolean, message: String)


    protected abstract fun onRefreshSuccessView(isShow: Boolean)


    protected abstract fun onRefreshTimeoutView()

    protected abstract fun volumeChanged(enable: Boolean)

    /**
     * Receives the SDK's image map once, on the first OK completion.
     */
    protected abstract fun saveImage(base64ImageMap: HashMap<String, String>)

    /**
     * Final, so subclasses do their setup in the no-argument onCreate() hook instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The display width is used later to compute the detection rect in onPreviewFrame.
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        mDisplayWidth = metric.widthPixels
        mDisplayHeight = metric.heightPixels

        mFaceConfig = FaceSDKManager.getInstance().faceConfig
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Sound starts on only if the music stream is audible and the config enables it; later
        // volume changes recompute it the same way.
        mIsEnableSound =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 && mFaceConfig.isSound
        setContentView(getContentLayout())
        mSurfaceView = findViewById(R.id.camera_mysurfaceview)
        mSurfaceHolder = mSurfaceView.holder
        mSurfaceHolder!!.setSizeFromLayout()
        // Registering this activity as the callback means surfaceChanged can restart the preview
        // once the surface has its real size.
        mSurfaceHolder!!.addCallback(this)
        mSurfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        onCreate()
        mBase64ImageMap.clear()
    }

    /**
     * The null check prevents a second registration; onStop clears the field, so the next resume
     * registers the receiver again.
     */
    public override fun onResume() {
        super.onResume()
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        if (mVolumeReceiver == null) {
            mVolumeReceiver = VolumeUtils.registerVolumeReceiver(this, this)
        }
        // On the first resume the surface size may still be zero; surfaceChanged calls
        // startPreview again later with the actual width and height.
        startPreview()
    }

    public override fun onPause() {
        super.onPause()
        stopPreview()
    }

    /**
     * Resets the strategies and unregisters the volume receiver. Calls stopPreview again, which
     * does nothing if onPause already released the camera, then uploads the collected stats
     * immediately.
     */
    public override fun onStop() {
        mILivenessStrategy?.reset()
        mIDetectStrategy?.reset()
        VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver)
        mVolumeReceiver = null
        super.onStop()
        stopPreview()
        Ast.getInstance().immediatelyUpload()
    }

    override fun onError(error: Int, camera: Camera) {

    }

    /**
     * Called by the VolumeUtils receiver. It recomputes the sound flag, tells the subclass, and
     * pushes the flag to both strategies. Any exception is printed and swallowed.
     */
    override fun volumeChanged() {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            audioManager?.apply {
                mIsEnableSound = getStreamVolume(AudioManager.STREAM_MUSIC) > 0 && mFaceConfig.isSound
                volumeChanged(mIsEnableSound)
                mIDetectStrategy?.setDetectStrategySoundEnable(mIsEnableSound)
                mILivenessStrategy?.setLivenessStrategySoundEnable(mIsEnableSound)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the device has no cameras. Example: back camera at index 0, front at 1,
     * getFacing() returns 1, so index is 1 and mCameraId becomes 1. If no camera matches,
     * firstOrNull gives null, index becomes numberOfCameras, and camera 0 is opened. Camera.open
     * can throw; startPreview catches this.
     */
    private fun open(): Camera? {
        val numberOfCameras = Camera.getNumberOfCameras()
        if (0 == numberOfCameras) {
            return null
        }
        val facing = getFacing()
        // Falls back to the first camera when none faces the requested way
        val index = (0 until numberOfCameras).firstOrNull {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(it, cameraInfo)
            cameraInfo.facing == facing
        } ?: numberOfCameras
        return if (index < numberOfCameras) {
            mCameraId = index
            Camera.open(index)
        } else {
            mCameraId = 0
            Camera.open(0)
        }
    }

    private fun startPreview() {
        if (mSurfaceView.holder != null) {
            // Callback is added again here because stopPreview removes it on every pause.
            mSurfaceHolder = mSurfaceView.holder
            // 此处this为 SurfaceHolder.Callback
            mSurfaceHolder?.addCallback(this)
        }
        if (mCamera == null) {
            try {
                mCamera = open()
            } catch (e: Exception) {
                Common.log.e(e)
            }

        }
        mCamera?.let {
            if (mCameraParam == null) {
                // Parameters are read from the camera only the first time and reused on later
                // calls.
                mCameraParam = it.parameters
            }
            mCameraParam!!.setPictureFormat(PixelFormat.JPEG)
            // Depends on mCameraId, which open() has just set.
            val degrees = displayOrientation(this)
            it.setDisplayOrientation(degrees)
            mCameraParam!!.set("rotation", degrees)
            mPreviewDegree = degrees
            mIDetectStrategy?.setPreviewDegree(mPreviewDegree)
            mILivenessStrategy?.setPreviewDegree(mPreviewDegree)
            // The SDK picks a supported preview size matched to the current surface size.
            val bestPreview = CameraPreviewUtils.getBestPreview(
                mCameraParam, Point(
                    mSurfaceWidth,
                    mSurfaceHeight
                )
            )
            mPreviewWidth = bestPreview.x
            mPreviewHeight = bestPreview.y
            mILivenessStrategy?.setPreviewDegree(degrees)
            mPreviewRect.set(0, 0, mPreviewHeight, mPreviewWidth)
            mCameraParam!!.setPreviewSize(mPreviewWidth, mPreviewHeight)
            it.parameters = mCameraParam
            try {
                it.setPreviewDisplay(mSurfaceHolder)
                // Stops any running preview before callbacks are reattached and the preview is
                // restarted, so repeat calls from surfaceChanged reconfigure a live camera.
                it.stopPreview()
                it.setErrorCallback(this)
                it.setPreviewCallback(this)
                it.startPreview()
            } catch (e: Exception) {
                Common.log.e(e)
                // On failure the camera is released and nulled, so the next startPreview call
                // tries to open it again.
                CameraUtils.releaseCamera(mCamera)
                mCamera = null
            }
        }

    }

    private fun stopPreview() {
        mCamera?.apply {
            try {
                // Callbacks are cleared before stopping so no further frames reach onPreviewFrame.
                // The finally block releases the camera even if stopping throws.
                setErrorCallback(null)
                setPreviewCallback(null)
                stopPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                CameraUtils.releaseCamera(mCamera)
                mCamera = null
            }
        }
        mSurfaceHolder?.removeCallback(this)
        // Strategies are dropped so onPreviewFrame builds a fresh liveness strategy after the
        // preview restarts.
        mIDetectStrategy?.also {
            mIDetectStrategy = null
        }
        mILivenessStrategy?.also {
            mILivenessStrategy = null
        }
    }


    /**
     * Camera display rotation in degrees for the current screen rotation.
     */
    private fun displayOrientation(context: Context): Int {
        var rotation = 0
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> rotation = 0
            Surface.ROTATION_90 -> rotation = 90
            Surface.ROTATION_180 -> rotation = 180
            Surface.ROTATION_270 -> rotation = 270
        }
        var result = (360 - rotation) % 360
        if (APIUtils.hasGingerbread()) {
            val cameraInfo: Camera.CameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(mCameraId, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + rotation) % 360
                result = (360 - result) % 360
            } else {
                result = (cameraInfo.orientation - rotation + 360) % 360
            }
        }

        return result
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        mIsCreateSurface = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The size is stored before the surface check, so the next startPreview uses the latest
        // dimensions even if this call returns early.
        mSurfaceWidth = width
        mSurfaceHeight = height
        if (holder.surface == null) {
            return
        }
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mIsCreateSurface = false
    }

    /**
     * The strategy is built lazily on the first frame after each startPreview, because stopPreview
     * nulls it.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (mIsCompletion) {
            return
        }
        if (mILivenessStrategy == null) {
            mILivenessStrategy = FaceSDKManager.getInstance().livenessStrategyModule
            // Example: mPreviewDegree 90 with getFacing() 0 gives 270; any other facing passes 90
            // unchanged.
            mILivenessStrategy!!.setPreviewDegree(mPreviewDegree + if (this.getFacing() == 0) 180 else 0)
            mILivenessStrategy!!.setLivenessStrategySoundEnable(mIsEnableSound)
            // The detection rect comes from the display width and the preview size, passed height
            // first to match the swapped mPreviewRect.
            val detectRect = FaceDetectRoundView.getPreviewDetectRect(
                this.mDisplayWidth,
                this.mPreviewHeight, this.mPreviewWidth
            )
            mILivenessStrategy!!.setLivenessStrategyConfig(
                mFaceConfig.livenessTypeList, this.mPreviewRect,
                detectRect, this
            )
        }

        mIDetectStrategy?.detectStrategy(data)
        mILivenessStrategy?.livenessStrategy(data)
    }


    /**
     * Every status is shown through onRefreshView and counted as a liveness hit. Only
     * FaceStatusEnum.OK sets mIsCompletion and saves images. Liveness_OK and Liveness_Completion
     * show the success view without ending the session.
     */
    override fun onLivenessCompletion(
        status: FaceStatusEnum,
        message: String,
        base64ImageMap: HashMap<String, String>?
    ) {
        if (mIsCompletion) {
            return
        }
        onRefreshView(status, message)
        if (status === FaceStatusEnum.OK) {
            mIsCompletion = true
            //保存图片
            base64ImageMap?.apply { saveImage(base64ImageMap) }
        }
        Ast.getInstance().faceHit("liveness")
    }

    /**
     * Mirrors onLivenessCompletion for the detect strategy, counting a detect hit instead.
     */
    override fun onDetectCompletion(
        status: FaceStatusEnum,
        message: String,
        base64ImageMap: HashMap<String, String>?
    ) {
        if (mIsCompletion) {
            return
        }
        onRefreshView(status, message)
        if (status === FaceStatusEnum.OK) {
            mIsCompletion = true
            base64ImageMap?.apply { saveImage(base64ImageMap) }
        }
        Ast.getInstance().faceHit("detect")
    }

    /**
     * Updates the tips, success and timeout views for the given status.
     */
    private fun onRefreshView(status: FaceStatusEnum, message: String) {
        Common.log.e("status:$status,message:$message")
        when (status) {
            FaceStatusEnum.Error_Timeout, FaceStatusEnum.Error_DetectTimeout, FaceStatusEnum.Error_LivenessTimeout -> {
                onRefreshTipsView(false, message)
                onRefreshSuccessView(false)
                onRefreshTimeoutView()
            }
            FaceStatusEnum.OK, FaceStatusEnum.Liveness_OK, FaceStatusEnum.Liveness_Completion -> {
                onRefreshTipsView(false, message)
                onRefreshSuccessView(true)
            }
            FaceStatusEnum.Liveness_Eye, FaceStatusEnum.Liveness_Mouth, FaceStatusEnum.Liveness_HeadUp, FaceStatusEnum.Liveness_HeadDown, FaceStatusEnum.Liveness_HeadLeft, FaceStatusEnum.Liveness_HeadRight, FaceStatusEnum.Liveness_HeadLeftRight, FaceStatusEnum.Detect_DataNotReady -> {
                onRefreshTipsView(false, message)
                onRefreshSuccessView(false)
            }
            FaceStatusEnum.Detect_PitchOutOfUpMaxRange, FaceStatusEnum.Detect_PitchOutOfDownMaxRange, FaceStatusEnum.Detect_PitchOutOfLeftMaxRange, FaceStatusEnum.Detect_PitchOutOfRightMaxRange -> {
                onRefreshTipsView(true, message)
                onRefreshSuccessView(false)
            }
            else -> {
                onRefreshTipsView(false, message)
                onRefreshSuccessView(false)
            }
        }
    }


    /**
     * Cancels the scan animator if one is set, so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mObjectAnimator != null) {
            mObjectAnimator!!.cancel()
            mObjectAnimator = null
        }
    }
}
