/*
 * Lists the members of one group, whose ID arrives as the "id" intent extra, and lets the current
 * user remove others when their role in that group is "1". onCreate fills GroupMemberAdapter from
 * the locally cached ImGroup. The title-right button toggles the adapter's edit mode, which
 * reveals per-row delete buttons. A delete click only pushes a DELETE_GROUP_MEMBERS event; the
 * list and count refresh only when a GROUPS_CHANGED event reaches onEventRunEnd, which also closes
 * the screen once the group is no longer cached.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.IMManager;
import com.garbenor.im.data.contacts.ImDataManager;
import com.garbenor.im.data.contacts.ImGroup;
import com.garbenor.im.data.contacts.ImGroupMember;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.Collection;

public class GroupMemberActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener,OnChildViewClickListener{

	protected ListView listView;
	protected TextView editButton;
	protected GroupMemberAdapter memberAdapter;
	protected String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The group ID is read before super.onCreate so it is already set if any override runs
		// during the base setup.
		groupId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		useDefaultTitle = false;
		
		listView = (ListView) findViewById(R.id.lv);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		memberAdapter = createAdapter();
		memberAdapter.setOnChildViewClickListener(this);
		ImGroup group = ImDataManager.getInstance().getGroup(groupId);
		// With no cached group the list starts empty and no delete button or count is shown; only
		// a later GROUPS_CHANGED that finds the group can fill it.
		if(group != null){
			memberAdapter.addAll(group.getMembers());
			if("1".equals(group.getMemberRole(IMManager.getCurrentUser()))){
				editButton = addTextButtonInTitleRight(R.string.delete);
			}
			showMemberCount(group);
		}
		listView.setAdapter(memberAdapter);
		
		addEventListener(ImDataManager.GROUPS_CHANGED);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams ca) {
		super.onInitAttribute(ca);
		ca.addBackButton = true;
		ca.layoutId = R.layout.xlibrary_activity_groupmember;
		ca.backButtonText = "";
	}
	
	protected GroupMemberAdapter createAdapter(){
		return new GroupMemberAdapter(this);
	}
	
	protected void showMemberCount(ImGroup group){
		// Builds the title from two string resources around the count: with 5 members it reads the
		// group_member text, "(5", the people text, then ")".
		titleTextView.setText(getString(R.string.group_member)+"("+group.getMemberCount()+getString(R.string.people)+")");
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view){
		super.onTitleRightButtonClicked(view);
		if(titleTextView != null){
			// Flipping the mode also rebinds every row through notifyDataSetChanged, and the
			// button label swaps between delete and complete to match the new mode.
			memberAdapter.setEditMode(!memberAdapter.isEditMode());
			if(memberAdapter.isEditMode()){
				editButton.setText(R.string.complete);
			}else{
				editButton.setText(R.string.delete);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof ImGroupMember){
			ImGroupMember member = (ImGroupMember) obj;
			// Rows for the signed-in user open navigator target 7 and all other rows open target
			// 6; both receive the member's ID and name.
			if(IMManager.isCurrentUser(member.getId())){
				ImNavigator.launch(this, 7, 
						member.getId(), member.getName());
			}else{
				ImNavigator.launch(this, 6, 
						member.getId(), member.getName());
			}
		}
	}
	
	protected static class MemberViewHolder extends SimpleListAdapter.SimpleViewHolder{

		public ImageView avatar;
		public TextView nameView;
		public TextView detailView;
		public View deleteButton;
	}
	
	protected static class GroupMemberAdapter extends SimpleListAdapter{

		public GroupMemberAdapter(Context context) {
			super(context);
		}
		
		protected boolean editMode;
		
		public void setEditMode(boolean editMode){
			this.editMode = editMode;
			notifyDataSetChanged();
		}
		
		public boolean isEditMode(){
			return editMode;
		}
		
		@Override
		protected View createItemView() {
			return CommonUtils.inflate(context, R.layout.xlibrary_adapter_imgroup_member);
		}
		
		@Override
		protected SimpleViewHolder onCreateViewHolder() {
			return newMemberHolder();
		}
		
		@Override
		protected void bindHolder(SimpleViewHolder holder,View view){
			findHolderViews((MemberViewHolder)holder, view);
		}
		
		@Override
		protected void setHolderTag(SimpleViewHolder holder, Object obj){
			setTagOnHolder((MemberViewHolder)holder, obj);
		}
		
		@Override
		protected void bindItem(SimpleViewHolder holder, Object obj,int position) {
			bindMemberItem((MemberViewHolder)holder, (ImGroupMember)obj,position);
		}
		
		protected MemberViewHolder newMemberHolder(){
			return new MemberViewHolder();
		}
		
		protected void findHolderViews(MemberViewHolder holder,View view){
			holder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.detailView = (TextView) view.findViewById(R.id.tvDetail);
			holder.deleteButton = view.findViewById(R.id.btnDelete);
			// The adapter itself handles the delete click, and the row's member is carried on the
			// button through the tag that setTagOnHolder sets.
			holder.deleteButton.setOnClickListener(this);
		}
		
		protected void setTagOnHolder(MemberViewHolder holder,Object obj){
			holder.deleteButton.setTag(obj);
		}
		
		protected void bindMemberItem(MemberViewHolder holder,ImGroupMember member,int position){
			// Visibility is set on every path because row views are reused; otherwise a recycled
			// row would keep the delete button it had in edit mode. The current user's own row
			// never shows one, so they cannot remove themselves here.
			if(editMode){
				if(IMManager.isCurrentUser(member.getId())){
					holder.deleteButton.setVisibility(View.GONE);
				}else{
					holder.deleteButton.setVisibility(View.VISIBLE);
				}
			}else{
				holder.deleteButton.setVisibility(View.GONE);
			}
			
			DisplayManager.getInstance().displayImage(holder.avatar, member.getId());
			DisplayManager.getInstance().displayText(holder.nameView, member.getId(), member.getName());
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object obj, int viewId, View view) {
		// obj is the member stored as the delete button's tag; the event is pushed with the group
		// ID plus a one-element collection holding that member's ID.
		if(viewId == R.id.btnDelete){
			ImGroupMember member = (ImGroupMember) obj;
			Collection<String> colIds = new ArrayList<String>();
			colIds.add(member.getId());
			pushEvent(ImDataManager.DELETE_GROUP_MEMBERS, groupId,colIds);
		}
	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		if(request.getNumericCode() == ImDataManager.GROUPS_CHANGED){
			ImGroup group = ImDataManager.getInstance().getGroup(groupId);
			// If the group is no longer cached the screen closes; otherwise the whole list is
			// replaced and the title count recalculated.
			if(group == null){
				finish();
			}else{
				memberAdapter.replaceAll(group.getMembers());
				showMemberCount(group);
			}
		}
	}
}
