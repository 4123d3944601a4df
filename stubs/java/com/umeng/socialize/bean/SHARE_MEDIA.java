// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

/** The platforms a share can go to. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
