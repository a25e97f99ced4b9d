package com.ralrorel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File and folder helpers.
 */
public class FileUtils {

    /**
     * The folder name inside the app's cache: on external storage while it is mounted, else in
     * internal storage. With create, the folder is made when missing.
     */
    public static File getAvailableCacheDirectory(Context context, String name, boolean create) {
        File cache = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cache = context.getExternalCacheDir();
        if (cache == null)
            cache = context.getCacheDir();
        File directory = new File(cache, name);
        if (create && !directory.isDirectory())
            directory.mkdirs();
        return directory;
    }

    /**
     * Deletes everything inside directory and keeps the directory itself.
     */
    public static void cleanDirectory(File directory) {
        File[] children = directory == null ? null : directory.listFiles();
        if (children == null)
            return;
        for (File child : children)
            deleteRecursively(child);
    }

    /**
     * Deletes the file, or the folder with everything in it, at path. False when nothing was
     * there or it could not be deleted.
     */
    public static boolean delete(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory())
            cleanDirectory(file);
        return file.delete();
    }
}
