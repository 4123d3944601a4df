/*
 * List adapter for friend rows that draws the avatar and display name through DisplayManager. It
 * supplies section titles for the merged contact list and never marks a row as a header.
 */
package com.garbenor.im.ui.friend;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.adapter.SectionedListAdapter;
import com.framework.core.Person;
import com.garbenor.im.data.contacts.ImGroupMember;
import com.garbenor.im.display.DisplayManager;

public class FriendAdapter extends AddressBookAdapter<ImGroupMember>
        implements SectionedListAdapter.SectionedAdapter {

    public FriendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void updateCheckState(ViewHolder holder, ImGroupMember item, int position) {
    	super.updateCheckState(holder, item, position);
        DisplayManager.getInstance().displayImage(holder.avatar, item.getId());
        DisplayManager.getInstance().displayText(holder.nameView, item.getId(), item.getName());
    }

    @Override
    public String getSectionTitle(int position) {
    	ImGroupMember friend = (ImGroupMember) getItem(position);
        Person co = DisplayManager.getInstance().getCached(friend.getId());
    	// A non-empty cached Person name wins; otherwise the friend's own name is used. For
    	// example, a missing or empty cached name with friend name "abc" gives "abc".
    	return TextUtils.isEmpty(co == null?null:co.getName()) ? friend.getName() : co.getName();
    }

    @Override
    public boolean isHeader(int position) {
        return false;
    }

}
