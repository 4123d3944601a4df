/*
 * Provides a fluent builder that fills a ShareInfo field by field, plus a callback interface that
 * reports a share result as an int.
 */
package com.rensatro.took.util;

import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.model.ShareInfo;
import com.rensatro.took.model.XMessageShareInfo;

public class ShareInfoFactory {

    public static class ShareInfoBuilder {
        /**
         * One ShareInfo is created per builder and build returns it as is, so repeated build calls
         * return the same instance and later with* calls change an object already handed out.
         */
        private ShareInfo shareInfo;

        public ShareInfoBuilder() {
            this.shareInfo = new ShareInfo();
        }

        public ShareInfoBuilder withTitle(String title) {
            shareInfo.setTitle(title);
            return this;
        }

        public ShareInfoBuilder withDescription(String desc) {
            shareInfo.setDescription(desc);
            return this;
        }

        public ShareInfoBuilder withImageUrl(String imageUrl) {
            shareInfo.setImageUrl(imageUrl);
            return this;
        }

        public ShareInfoBuilder withUrl(String url) {
            shareInfo.setUrl(url);
            return this;
        }

        public ShareInfoBuilder withFcShareInfo(FCShareInfo fcShareInfo) {
            shareInfo.setFCShareInfo(fcShareInfo);
            return this;
        }

        public ShareInfoBuilder withXMessageShareInfo(XMessageShareInfo xMessageShareInfo) {
            shareInfo.setXMessageShareInfo(xMessageShareInfo);
            return this;
        }

        public ShareInfo build() {
            return shareInfo;
        }
    }

    public interface ShareCallback {
        void onResult2(int shareCategory);
    }



}
