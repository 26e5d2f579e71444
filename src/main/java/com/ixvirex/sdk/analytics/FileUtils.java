/*
 * Stateless file helpers; paths are plain strings, joined with joinPath under the folder
 * getRootDir returns. Most failures are absorbed: reads give an empty string, deletes and moves
 * ignore their result, and appends only log, so getRootDir is the only helper that throws.
 */
package com.ixvirex.sdk.analytics;

import com.ixvirex.sdk.internal.DroiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the log and crash-log folders, all under getRootDir().
 */
class FileUtils {
    /**
     * The SDK's folder in the app's files dir, made if missing.
     */
    static String getRootDir() throws IOException {
        // Without the Context set on DataSender there is no files dir, so this throws an
        // IOException instead of dereferencing null.
        if (DataSender.context == null) {
            throw new IOException("no context");
        }
        File root = new File(DataSender.context.getFilesDir(), "droi_analytics");
        // mkdirs is tried only when the folder is missing, so a false from it means the folder
        // could not be made.
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + root);
        }
        return root.getAbsolutePath();
    }

    static String joinPath(String dir, String name) {
        return dir + File.separator + name;
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The file's text, or an empty string when it cannot be read.
     */
    static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized from the file's length at this moment: a file that grows
            // meanwhile is read only up to that size, and one that shrinks stops early at end of
            // stream.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // -1 marks end of stream; read then holds the count of bytes actually got, and
                // only those are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives the same empty string as an empty file.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static void deleteFile(String path) {
        new File(path).delete();
    }

    static boolean hasFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a folder or cannot be listed; both count as
        // having no files.
        return files != null && files.length > 0;
    }

    /**
     * Deletes everything inside dir, folders included, and keeps dir itself.
     */
    static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first, because File.delete removes only an empty folder.
                clearDirectory(file);
            }
            file.delete();
        }
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    static boolean isEmptyArray(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    static long fileSize(String path) {
        return new File(path).length();
    }

    static void moveFile(String from, String to) {
        File source = new File(from);
        if (source.exists()) {
            File target = new File(to);
            // The existing target is removed first so the rename can take its name; a missing
            // source leaves both paths untouched.
            target.delete();
            source.renameTo(target);
        }
    }

    /**
     * Appends text as one line.
     */
    static void appendText(String path, String text) {
        OutputStream out = null;
        try {
            // true opens in append mode and creates the file if needed; the added newline makes
            // each call one line.
            out = new FileOutputStream(path, true);
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            DroiLog.e("FileUtils", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
