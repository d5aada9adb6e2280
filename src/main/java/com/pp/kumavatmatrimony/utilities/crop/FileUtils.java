package com.pp.kumavatmatrimony.utilities.crop;

import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * A file:// Uri whose path is the file's path.
     */
    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
