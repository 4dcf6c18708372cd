// Stand-in for the Baidu face SDK's FaceConfig: keeps the liveness list; the detection thresholds have nothing to tune here.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    /**
     * This is fixed true, and each setter below discards its argument, where the SDK's FaceConfig
     * keeps these values for detection.
     */
    public boolean isSound() {
        return true;
    }

    public void setLivenessRandom(boolean random) {
    }

    public void setLivenessRandomCount(int count) {
    }

    public void setBlurnessValue(float v) {
    }

    public void setBrightnessValue(float v) {
    }

    public void setNotFaceValue(float v) {
    }

    public void setOcclusionValue(float v) {
    }

    public void setCropFaceValue(int v) {
    }

    public void setHeadPitchValue(int v) {
    }

    public void setHeadRollValue(int v) {
    }

    public void setHeadYawValue(int v) {
    }

    public void setMinFaceSize(int v) {
    }

    public void setFaceDecodeNumberOfThreads(int v) {
    }

    public void setCheckFaceQuality(boolean check) {
    }
}
