/*
 * List adapter for group rows that shows the avatar, name and member count, and marks every row as
 * a header in the merged contact list.
 */
package com.garbenor.im.ui.friend;

import android.content.Context;

import com.garbenor.adapter.SectionedListAdapter;
import com.garbenor.im.data.contacts.ImGroup;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.library.R;

public class GroupAdapter extends AddressBookAdapter<ImGroup> implements SectionedListAdapter.SectionedAdapter {

    public GroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected void updateCheckState(ViewHolder holder, ImGroup item, int position) {
        super.updateCheckState(holder, item, position);
        DisplayManager.getInstance().displayImageAlt(holder.avatar, item.getId());
        holder.nameView.setText(item.getName());
        // For a group with 5 members the text is " (5" followed by the people string and ")".
        holder.numberView.setText(" (" + item.getMemberCount() + context.getString(R.string.people) + ")");
    }
    
    @Override
    public String getSectionTitle(int position) {
        return ((ImGroup) getItem(position)).getName();
    }

    @Override
    public boolean isHeader(int position) {
        return true;
    }
}
