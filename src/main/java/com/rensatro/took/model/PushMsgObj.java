/*
 * Bundles a notification's title, ticker text, the Intent to deliver and its notification id. The
 * constructor sets all four public fields, which can still be changed afterwards.
 */
package com.rensatro.took.model;

import android.content.Intent;

public class PushMsgObj {
    public String msgTitle;
    public String msgTicker;
    public Intent msgIntent;
    public int notificationId;

    public PushMsgObj(String msgTitle, String msgTicker, Intent msgIntent,
            int notificationId) {
        this.msgTitle = msgTitle;
        this.msgTicker = msgTicker;
        this.msgIntent = msgIntent;
        this.notificationId = notificationId;
    }
}
