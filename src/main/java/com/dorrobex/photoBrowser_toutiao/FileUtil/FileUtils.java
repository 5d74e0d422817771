/*
 * Copies a whole input stream into a file.
 */
package com.dorrobex.photoBrowser_toutiao.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies every byte of the stream into the file, then closes both.
     */
    public static void copy(InputStream in, File dest) throws IOException {
        // The input is declared as the first resource, so it is closed even if the output file
        // cannot be opened. An existing destination file is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
