/*
 * Reports the size of Glide's disk cache folder as readable text, and clears Glide's memory and
 * disk caches. Calls go through one shared, eagerly created instance.
 */
package com.oblatra.xwjk.tools;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Glide 图片缓存：计算大小、清空
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * 磁盘缓存大小，例如 "0.0Byte"、"12.35KB"、"3.20MB"
     */
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // The folder walk runs on the calling thread, and a missing cache dir counts as 0 bytes.
        return getFormatSize(dir == null ? 0 : getFolderSize(dir));
    }

    /**
     * 清空内存缓存和磁盘缓存（磁盘缓存在子线程里清）
     */
    public void clearImageAllCache(Context context) {
        final Context appContext = context.getApplicationContext();
        // Glide allows clearMemory only on the main thread and clearDiskCache only off it. So a
        // main-thread call moves the disk part to a new thread, while a call from any other thread
        // clears only the disk cache.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }

    /**
     * Sums file lengths recursively. If listFiles returns null (not a directory, or unreadable),
     * the item's own length is used.
     */
    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * Picks the largest unit whose value is at least 1. Example: 1536 bytes gives 1.5 KB, shown as
     * "1.50KB". Under 1024 bytes the raw double is printed, e.g. "512.0Byte".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // Always two decimals, with halves rounded up.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
