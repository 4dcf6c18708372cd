// Stand-in for the Baidu face SDK's ILivenessStrategy.
package com.baidu.idl.face.platform;

import android.graphics.Rect;

import java.util.List;

public interface ILivenessStrategy {
    void reset();

    void setLivenessStrategySoundEnable(boolean enable);

    void setPreviewDegree(int degree);

    void setLivenessStrategyConfig(List<LivenessTypeEnum> types, Rect previewRect, Rect detectRect, ILivenessStrategyCallback callback);

    void livenessStrategy(byte[] imageData);
}
