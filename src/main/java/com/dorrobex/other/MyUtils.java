/*
 * Helpers for choosing a new capture file path and for reading a whole file into Base64 text.
 */
package com.dorrobex.other;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyUtils {

    /**
     * 抓图保存路径: 应用外部文件目录下的capture文件夹, 不存在则创建
     */
    public static String getCaptureImagePath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the millisecond timestamp, so two calls in the same millisecond return the
        // same path. Only the folder is created here, never the file.
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * 文件内容转Base64, 不换行; 读取失败返回null
     */
    public static String fileToBase64(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1, so all of the file's bytes are held in
            // memory before encoding.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP leaves out line breaks, so the result is one line even for large files.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
