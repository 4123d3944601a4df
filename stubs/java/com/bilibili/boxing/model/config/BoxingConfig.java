// Stand-in for the boxing media picker's com.bilibili.boxing.model.config.BoxingConfig.
package com.bilibili.boxing.model.config;

import java.io.Serializable;

/** What the picker lists and how: mode, count and icons. */
public class BoxingConfig implements Serializable {
    public enum Mode { SINGLE_IMG, MULTI_IMG, VIDEO }

    private final Mode mode;
    private int cameraRes;
    private int maxCount = 9;
    private int placeholderRes;
    private int videoDurationRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig needCamera(int cameraRes) {
        this.cameraRes = cameraRes;
        return this;
    }

    public BoxingConfig withMaxCount(int count) {
        this.maxCount = count;
        return this;
    }

    public BoxingConfig withMediaPlaceHolderRes(int res) {
        this.placeholderRes = res;
        return this;
    }

    /** Icon beside a video's duration. */
    public BoxingConfig d(int res) {
        this.videoDurationRes = res;
        return this;
    }

    public Mode c() {
        return mode;
    }

    public int getMaxCount() {
        return mode == Mode.MULTI_IMG ? maxCount : 1;
    }

    /** Checked, unchecked and selected icons: none is set by this config, so 0 (callers use their own). */
    public int g() {
        return 0;
    }

    public int h() {
        return 0;
    }

    public int i() {
        return 0;
    }

    public int j() {
        return placeholderRes;
    }

    public int k() {
        return videoDurationRes;
    }
}
