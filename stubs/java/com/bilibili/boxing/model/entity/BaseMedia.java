// Stand-in for the boxing media picker's com.bilibili.boxing.model.entity.BaseMedia: one media file.
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** A picture or video file on the device. */
public abstract class BaseMedia implements Parcelable {
    protected String id;
    protected String path;
    protected long size;

    protected BaseMedia(File file) {
        path = file.getAbsolutePath();
        id = String.valueOf(path.hashCode());
        size = file.length();
    }

    protected BaseMedia(Parcel in) {
        id = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    /** Id of the media. */
    public String a() {
        return id;
    }

    /** Size in bytes. */
    public long b() {
        return size;
    }

    public String getPath() {
        return path;
    }

    /** The same file is the same media. */
    @Override
    public boolean equals(Object o) {
        return o instanceof BaseMedia && path.equals(((BaseMedia) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeLong(size);
    }
}
