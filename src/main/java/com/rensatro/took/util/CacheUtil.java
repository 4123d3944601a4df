/*
 * Measures and clears the app's internal cache directory and, while external storage is mounted,
 * its external cache directory too. getCacheSize adds up file lengths with the recursive
 * getFileSize and renders the total through formatSize. clearCache removes both trees with the
 * recursive deleteDirectory.
 */
package com.rensatro.took.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtil {
    public static String getCacheSize(Context context) {

        long fileSize = 0;
        String cacheSize;
        File filesDir = context.getCacheDir();
        fileSize += getFileSize(filesDir);
        // External cache is counted only while storage is mounted; otherwise its files are left
        // out of the total.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File externalFilesDir = context.getExternalCacheDir();
            fileSize += getFileSize(externalFilesDir);
        }
        cacheSize = formatSize(fileSize);
        return cacheSize;
    }

    public static void clearCache(Context context) {

        deleteDirectory(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth-first because File.delete fails on a non-empty directory, and stops
     * at the first failure, returning false and leaving later entries in place. The directory
     * itself is deleted too, so the cache directories are removed, not just emptied.
     */
    private static boolean deleteDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Adds up only regular file lengths, recursing into subdirectories. When listFiles returns
     * null, for a plain file or an unreadable directory, the resulting exception is logged and
     * that level contributes 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        File flist[] = null;
        try {
            flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return size;
    }

    /**
     * Divides by 1024 per unit step and rounds half up to two decimals. Example: 1536 bytes gives
     * 1.5 KB, shown as 1.50KB; 500 bytes stays in bytes as 500.0B, because the double is printed
     * directly.
     */
    public static String formatSize(double size) {
        String suffix = null;
        double fileSizeKB = size / 1024;
        if (fileSizeKB < 1)
            suffix = Double.valueOf(size) + "B";
        else {
            double fileSizeMB = fileSizeKB / 1024;
            if (fileSizeMB < 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(
                        fileSizeKB));
                suffix = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            } else {
                double fileSizeGB = fileSizeMB / 1024;
                if (fileSizeGB < 1) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(
                            fileSizeMB));
                    suffix = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() + "MB";
                } else {
                    double fileSizeTB = fileSizeGB / 1024;
                    if (fileSizeTB < 1) {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(
                                fileSizeGB));
                        suffix = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "GB";
                    } else {
                        // Only this branch builds the BigDecimal from the double itself rather
                        // than from its string form, so the exact binary value is rounded.
                        BigDecimal bigDecimal = new BigDecimal(fileSizeTB);
                        suffix = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "TB";
                    }
                }
            }
        }
        return suffix;
    }

}
