/*
 * Resolves cache folders for the app. The base cache directory comes from external storage when it
 * is mounted and from internal storage otherwise. The video folder is a subdirectory of it,
 * created on first request.
 */
package com.teltenia.polyv.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 类描述：缓存目录工具类
 */
public class CacheDirUtils {

    /**
     * 获取系统缓存目录
     *
     */
    public static File getCacheDir(Context context) {
        File f;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 优先获取外部存储系统缓存目录
            f = context.getExternalCacheDir();
        } else {
            // 获取内部存储系统缓存目录
            f = context.getCacheDir();
        }
        return f;
    }

    /**
     * 获取video缓存目录
     *
     */
    public static File getVideoCacheDir(Context context) {
        return checkAndMkdirs(new File(getCacheDir(context), "video"));
    }

    /**
     * 判断文件目录是否存在，不存在则创建目录
     */
    private static File checkAndMkdirs(File f) {
        if (!f.exists()) {
            if (f.mkdirs()) {
                return f;
            }
        }
        // The same File is returned whether or not mkdirs succeeded, so a caller cannot tell a
        // failed creation from success.
        return f;
    }
}
