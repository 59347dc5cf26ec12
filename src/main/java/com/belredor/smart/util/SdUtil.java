package com.belredor.smart.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: <external storage>/Belredor/<name>/.
 */
public class SdUtil {

    private static final String APP_FOLDER = "Belredor";

    /**
     * 截图保存目录
     */
    public static String getShotPath() {
        return getFolder("shot");
    }

    /**
     * 下载目录
     */
    public static String getDownPath() {
        return getFolder("download");
    }

    /**
     * 相册视频目录
     */
    public static String getVideoPath() {
        return getFolder("video");
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * @return the folder's path ending in "/", made when missing
     */
    private static String getFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + name);
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.i("创建目录失败：" + folder);
        }
        return folder.getAbsolutePath() + "/";
    }
}
