/*
 * Plugin hook for chat clicks; returning true stops further handlers and the default navigation.
 */
package com.garbenor.im.recentchat;

import com.framework.core.BaseActivity;
import com.garbenor.core.plugin.AppPlugin;

public interface RecentChatClickHandler extends AppPlugin{
	public boolean onRecentChatClick(BaseActivity baseActivity,RecentChat recentChat);
}
