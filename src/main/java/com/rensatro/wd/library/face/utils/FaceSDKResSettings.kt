/*
 * Maps face-detection states to the prompt resources the face module plays and shows.
 * initializeResId fills two shared maps through put: one of raw sounds and one of tip strings.
 * Until it runs, both maps are empty, and running it again only writes the same entries.
 */
package com.rensatro.wd.library.face.utils

import com.baidu.idl.face.platform.FaceStatusEnum
import com.rensatro.wd.library.face.R

/**
 * The face module's prompts: for each detection state the sound (raw) and the tip (string) to
 * give.
 */
object FaceSDKResSettings {

    /**
     * Holds only states that have a sound, so a lookup for any other state gives null.
     */
    val soundIds = HashMap<FaceStatusEnum, Int>()
    val tipsIds = HashMap<FaceStatusEnum, Int>()

    fun initializeResId() {
        put(FaceStatusEnum.OK, R.raw.face_good, R.string.liveness_good)
        put(FaceStatusEnum.Detect_DataNotReady, R.raw.detect_face_in, R.string.detect_face_in)
        // Each out-of-range state is paired with the tip of the opposite direction, for example Up
        // with detect_head_down, and none of them has a sound.
        put(FaceStatusEnum.Detect_PitchOutOfUpMaxRange, 0, R.string.detect_head_down)
        put(FaceStatusEnum.Detect_PitchOutOfDownMaxRange, 0, R.string.detect_head_up)
        put(FaceStatusEnum.Detect_PitchOutOfLeftMaxRange, 0, R.string.detect_head_right)
        put(FaceStatusEnum.Detect_PitchOutOfRightMaxRange, 0, R.string.detect_head_left)
        // All three timeout states share one tip and have no sound.
        put(FaceStatusEnum.Error_Timeout, 0, R.string.detect_timeout)
        put(FaceStatusEnum.Error_DetectTimeout, 0, R.string.detect_timeout)
        put(FaceStatusEnum.Error_LivenessTimeout, 0, R.string.detect_timeout)
        // Liveness_OK and Liveness_Completion reuse the sound and tip of OK.
        put(FaceStatusEnum.Liveness_OK, R.raw.face_good, R.string.liveness_good)
        put(FaceStatusEnum.Liveness_Completion, R.raw.face_good, R.string.liveness_good)
        put(FaceStatusEnum.Liveness_Eye, R.raw.liveness_eye, R.string.liveness_eye)
        put(FaceStatusEnum.Liveness_Mouth, R.raw.liveness_mouth, R.string.liveness_mouth)
        put(FaceStatusEnum.Liveness_HeadUp, R.raw.liveness_head_up, R.string.liveness_head_up)
        put(FaceStatusEnum.Liveness_HeadDown, R.raw.liveness_head_down, R.string.liveness_head_down)
        put(FaceStatusEnum.Liveness_HeadLeft, R.raw.liveness_head_left, R.string.liveness_head_left)
        put(FaceStatusEnum.Liveness_HeadRight, R.raw.liveness_head_right, R.string.liveness_head_right)
        put(FaceStatusEnum.Liveness_HeadLeftRight, R.raw.liveness_head_left_right, R.string.liveness_head_left_right)
    }

    /** A sound id of 0 means no sound. */
    private fun put(status: FaceStatusEnum, soundId: Int, tipsId: Int) {
        // Skipping 0 keeps soundIds free of entries without a sound, while every state still gets
        // a tip.
        if (soundId != 0) soundIds[status] = soundId
        tipsIds[status] = tipsId
    }
}
