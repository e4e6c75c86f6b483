/*
 * Resolves per-type cache folders for pictures, web content, video and voice, and empties a cache
 * tree. Each typed getter appends its subfolder name to the base directory chosen by getCacheDir
 * and passes it through checkAndMkdirs before returning it. deleteAllFile is separate and works on
 * any path string.
 */
package com.braravik.LearningTeacherPhone.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirUtils {

    /**
     * Uses the external app cache only while external storage reports MEDIA_MOUNTED; any other
     * state falls back to the internal cache.
     */
    public static File getCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//SD卡已装入
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * Returns the same File whether or not mkdirs succeeded, so callers cannot assume the
     * directory exists.
     */
    private static File checkAndMkdirs(File dirType) {
        if (!dirType.exists()) {//目录不存在则创建目录
            boolean isMkdirs = dirType.mkdirs();//尝试创建目录，判断是否能创建成功
            if (isMkdirs) {// 已经配置好目录
            }
        }
        return dirType;
    }

    /**
     * 获取缓存目录-pic
     */
    public static File getPicCacheDir(Context context) {
        return checkAndMkdirs(new File(getCacheDir(context), "pic"));
    }
    /**
     * 获取缓存目录-web
     */
    public static File getWebCacheDir(Context context) {
        return checkAndMkdirs(new File(getCacheDir(context), "web"));
    }
    /**
     * 获取缓存目录-video
     */
    public static File getVideoCacheDir(Context context) {
        return checkAndMkdirs(new File(getCacheDir(context), "video"));
    }
    /**
     * 获取缓存目录-voice
     */
    public static File getVoiceCacheDir(Context context) {
        return checkAndMkdirs(new File(getCacheDir(context), "voice"));
    }

    /**
     * 删除cache目录下的文件
     */
    public static void deleteAllFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File cache = new File(filePath);
            // Directories are only emptied and never removed; a path that is not a directory is
            // deleted directly.
            if (cache.isDirectory()) {
                File[] files = cache.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            deleteAllFile(f.getAbsolutePath());
                        } else {
                            File parentFile = f.getParentFile();
                            f.delete();
                            // After each file deletion the parent is listed and walked again, so
                            // the remaining entries are revisited from a fresh listing.
                            deleteAllFile(parentFile.getAbsolutePath());
                        }
                    }
                }
            } else {
                cache.delete();
            }
        }
    }
}
