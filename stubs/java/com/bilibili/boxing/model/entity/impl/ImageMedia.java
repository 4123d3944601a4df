// Stand-in for the boxing media picker's com.bilibili.boxing.model.entity.impl.ImageMedia.
package com.bilibili.boxing.model.entity.impl;

import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;

/** A picture file. */
public class ImageMedia extends BaseMedia {

    public ImageMedia(File file) {
        super(file);
    }

    private ImageMedia(Parcel in) {
        super(in);
    }

    /** Path of the thumbnail to show: the picture itself. */
    public String i() {
        return path;
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return new ImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };
}
