// Stand-in for the Baidu face SDK's CameraPreviewUtils: picks the supported preview size nearest the wanted one.
package com.baidu.idl.face.platform.utils;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraPreviewUtils {
    /** The supported size with the smallest area difference from 640x480; the surface size when none is listed. */
    public static Point getBestPreview(Camera.Parameters parameters, Point screen) {
        Point best = new Point(screen.x, screen.y);
        long bestDiff = Long.MAX_VALUE;
        if (parameters != null && parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                long diff = Math.abs((long) s.width * s.height - 640 * 480);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new Point(s.width, s.height);
                }
            }
        }
        return best;
    }
}
