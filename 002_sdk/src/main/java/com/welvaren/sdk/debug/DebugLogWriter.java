/*
 * Appends each JSON log record as one UTF-8 line to a named file in the welvaren_debug directory
 * under external storage.
 */
package com.welvaren.sdk.debug;

import android.os.Environment;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 调试log写入外部存储的调试目录，每条一行
 */
public final class DebugLogWriter {
    static final String DIR_NAME = "welvaren_debug";

    /**
     * Synchronized so that concurrent writes in this process do not interleave within a file.
     */
    public static synchronized void write(String fileName, JSONObject json) {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        // If the directory is missing and cannot be created, the record is dropped after a
        // warning.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("DebugLogWriter", "cannot create " + dir);
            return;
        }
        // Opened in append mode, so earlier records stay; try-with-resources closes the file even
        // when a write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), StandardCharsets.UTF_8)) {
            out.write(json.toString());
            out.write("\n");
        } catch (IOException e) {
            // Write errors are logged and not thrown, so logging never stops the caller.
            Log.w("DebugLogWriter", "cannot write " + fileName, e);
        }
    }
}
