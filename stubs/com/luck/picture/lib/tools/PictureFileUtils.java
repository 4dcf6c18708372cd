// Stand-in for the photo picker library's PictureFileUtils: makes a folder on external storage.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import java.io.File;

public final class PictureFileUtils {
    /** Creates directoryPath under external storage (app files when unmounted); returns the path of filename in it. */
    public static String createDir(Context context, String filename, String directoryPath) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File dir = new File(root, directoryPath == null ? "" : directoryPath);
        dir.mkdirs();
        return filename == null || filename.isEmpty() ? dir.getPath() : new File(dir, filename).getPath();
    }
}
