package com.belredor.smart.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes the bitmap to the file as a PNG; a failure is only logged.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.i("保存图片失败：" + e);
        }
    }
}
