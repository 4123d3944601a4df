/*
 * Carries the update-check result as public fields and returns them through the UpdateInfo
 * getters, so it can travel as a serializable intent extra.
 */
package com.rensatro.took.update;

import com.rensatro.took.update.UpdateManager.UpdateInfo;

public class UpdateInfoBean implements UpdateInfo {

    private static final long serialVersionUID = 1L;

    public boolean is_update;
    /**
     * Backs isMust(); true marks an update the user must take.
     */
    public boolean is_important;
    public String time;
    public String title;
    public String content;
    public String url;
    public String version;

    @Override
    public boolean isUpdate() {
        return is_update;
    }

    @Override
    public boolean isMust() {
        return is_important;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
