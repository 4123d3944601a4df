/*
 * Answers image queries with the picture files found under the boxing media folder, walked
 * recursively, so code that asks the platform's media store for images sees that folder's
 * contents. query builds a MatrixCursor with the requested columns (path and display name by
 * default), one row per file, most recently modified first. The other operations answer null or 0
 * and change nothing.
 */
package com.rensatro.took.console;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bilibili.boxing.Boxing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The device's media store as the host gives it: its images are the pictures of the device's media folder
 * (the one the boxing picker lists, set by {@link Boxing#setMediaFolder}), newest first.
 */
public class DeviceMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only URIs with an "images" path segment get a cursor; any other query, such as for video
        // or audio, answers null.
        if (!uri.getPathSegments().contains("images")) {
            return null;
        }
        // A null projection falls back to the two columns a picker needs; a given projection keeps
        // its order, and each column is filled below or left null.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files;
        // Files.walk descends into subfolders too and holds open directory handles, hence
        // try-with-resources. A folder that can't be walked yields an empty cursor rather than an
        // error.
        try (Stream<java.nio.file.Path> walk = Files.walk(Boxing.getMediaFolder().toPath())) {
            // Names are lowercased before matching, so "A.PNG" counts, and the regex must match
            // the whole name, so "a.png.txt" does not. Sorting by lastModified reversed puts
            // modification times 2000 and 1000 in that order.
            files = walk.map(java.nio.file.Path::toFile)
                    .filter(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)"))
                    .sorted(Comparator.comparingLong(File::lastModified).reversed()).collect(Collectors.toList());
        } catch (IOException e) {
            return cursor;
        }
        for (File f : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.Media.DATA: row[i] = f.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                    // DATE_MODIFIED is in seconds, so milliseconds are divided by 1000: 5999 ms
                    // becomes 5.
                    case MediaStore.Images.Media.DATE_MODIFIED: row[i] = f.lastModified() / 1000; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
