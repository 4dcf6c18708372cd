// Stand-in for the Baidu face SDK's FaceSDKManager: the licence check stays in force and refuses, so every strategy reports failure.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();
    /** Why face capture is refused; set by initialize and never cleared. */
    private String licenceError = "人脸识别未初始化";

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looks for the licence file in the app's assets. Without it the licence is refused; with it,
     * it still can't be verified here (no SDK), so it is refused as well.
     */
    public void initialize(Context context, String licenceId, String licenceFileName) {
        try (InputStream in = context.getAssets().open(licenceFileName)) {
            licenceError = "人脸识别授权无法校验：" + licenceId;
        } catch (IOException | RuntimeException e) {
            licenceError = "人脸识别授权文件缺失：" + licenceFileName;
        }
        Log.e("FaceSDKManager", "licence refused: " + licenceError);
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }

    /** A strategy that answers every frame with Error_LivenessTimeout and the licence message. */
    public ILivenessStrategy getLivenessStrategyModule() {
        return new ILivenessStrategy() {
            private ILivenessStrategyCallback callback;

            public void reset() {
            }

            public void setLivenessStrategySoundEnable(boolean enable) {
            }

            public void setPreviewDegree(int degree) {
            }

            public void setLivenessStrategyConfig(List<LivenessTypeEnum> types, Rect previewRect, Rect detectRect,
                                                  ILivenessStrategyCallback cb) {
                callback = cb;
            }

            public void livenessStrategy(byte[] imageData) {
                if (callback != null) callback.onLivenessCompletion(FaceStatusEnum.Error_LivenessTimeout, licenceError, null);
            }
        };
    }
}
