package com.rensatro.took.model;

import com.rensatro.took.friendcircle.model.FCShareInfo;

/**
 * What a share sends: title, text, image and link, plus the forms for the friend circle and IM.
 */
public class ShareInfo {

    private String title;
    private String description;
    private String imageUrl;
    private int imageResId;
    private String url;
    private FCShareInfo fcShareInfo;
    private XMessageShareInfo xMessageShareInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FCShareInfo getFCShareInfo() {
        return fcShareInfo;
    }

    public void setFCShareInfo(FCShareInfo fcShareInfo) {
        this.fcShareInfo = fcShareInfo;
    }

    public XMessageShareInfo getXMessageShareInfo() {
        return xMessageShareInfo;
    }

    public void setXMessageShareInfo(XMessageShareInfo xMessageShareInfo) {
        this.xMessageShareInfo = xMessageShareInfo;
    }
}
