/*
 * Contract for chat row builders: accepts decides which messages a provider handles, and
 * createView builds or recycles the row.
 */
package com.rensatro.took.activity.home;

import android.view.View;
import android.view.ViewGroup;

import com.rensatro.took.model.ChatMsg;

public interface ChatItemProvider {
	
	public boolean accepts(ChatMsg chatMsg);
	
	public View createView(ChatMsg chatMsg, View convertView, ViewGroup parent);
}
