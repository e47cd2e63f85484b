/*
 * Static helpers over java.io.File: exists checks a path, copyFile streams one file into another
 * through an 8 KB buffer, and delete removes a file or walks a folder depth-first. Nothing is
 * shared between calls. The private close swallows its own IOException, so cleanup never hides the
 * error that made the copy fail.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks, copies and deletes.
 */
public class FileCopyUtil {

    /**
     * A null or empty path gives false without touching the file system.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies src to dest, creating dest's folder when missing and replacing an existing file. A
     * failed copy removes the partly written dest and throws.
     */
    public static void copyFile(String src, String dest) throws IOException {
        File in = new File(src);
        if (!in.isFile()) {
            throw new IOException("no such file: " + src);
        }
        File out = new File(dest);
        File parent = out.getParentFile();
        // A bare file name has no parent, so the copy then goes to the current folder with nothing
        // to create.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.flush();
        } catch (IOException e) {
            // The stream is closed before out.delete so the file is no longer held open, and
            // nulling it stops finally from closing it a second time.
            close(os);
            os = null;
            out.delete();
            throw e;
        } finally {
            close(is);
            close(os);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a folder that is not empty;
                    // their results are not checked, so only the last delete's result is returned.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
