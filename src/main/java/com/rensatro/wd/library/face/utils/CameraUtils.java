/*
 * Releases an Android camera, printing any exception from release instead of letting it propagate.
 */
package com.rensatro.wd.library.face.utils;

import android.hardware.Camera;

public class CameraUtils {
    public static void releaseCamera(Camera camera){
        try{
            camera.release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
