// Stand-in for the boxing media picker's com.bilibili.boxing.model.entity.impl.VideoMedia.
package com.bilibili.boxing.model.entity.impl;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.util.Locale;

/** A video file with its duration. */
public class VideoMedia extends BaseMedia {
    private long duration;

    public VideoMedia(File file) {
        super(file);
        // Duration is read from the file itself and is 0 when it can't be read; the library's
        // VideoMedia is built from MediaStore values it is handed.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private VideoMedia(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    /** Duration as m:ss. */
    public String d() {
        long s = duration / 1000;
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    /** Duration in milliseconds. */
    public long e() {
        return duration;
    }

    /** Size as megabytes. */
    public String f() {
        return String.format(Locale.ROOT, "%.1fM", size / 1048576.0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
