/*
 * Measures a directory tree and deletes cache contents, both by recursing over File.listFiles.
 * getCacheSize adds up the file lengths under a directory and formats the total in KB, MB or GB
 * with one decimal. clearAllCache empties the internal and external cache directories but keeps
 * the directories themselves.
 */
package com.brarolia.wshypf.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size of the app's cache and clearing it.
 */
public class CacheUtil {

    /** The size of everything under {@code dir}, e.g. "0KB", "12.5KB", "3.2MB". */
    public static String getCacheSize(File dir) {
        return format(sizeOf(dir));
    }

    /** Deletes the contents of the internal and external cache directories. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A null or missing path counts as 0, so an absent external cache gives "0KB".
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an IO error or for an unreadable directory, so that subtree
        // adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory;
            // failed deletes are ignored.
            deleteContents(child);
            child.delete();
        }
    }

    private static String format(long bytes) {
        if (bytes < 1024 * 1024) {
            // Under 1 MiB: 1536 bytes gives "1.5KB", and 1 byte gives "0.0KB".
            return bytes == 0 ? "0KB" : String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        // This bound uses long arithmetic; 5,242,880 bytes gives "5.0MB".
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", bytes / 1024f / 1024f / 1024f);
    }
}
