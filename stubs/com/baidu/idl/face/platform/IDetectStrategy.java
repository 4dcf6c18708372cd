// Stand-in for the Baidu face SDK's IDetectStrategy.
package com.baidu.idl.face.platform;

public interface IDetectStrategy {
    void reset();

    void setDetectStrategySoundEnable(boolean enable);

    void setPreviewDegree(int degree);

    void detectStrategy(byte[] imageData);
}
