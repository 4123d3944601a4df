/*
 * Renders friend-request notices for messages of type 1, showing the sender's avatar and name, the
 * request text, and whether the request has been handled. Rows are inflated from the constructor's
 * context. Their four views are cached in a holder kept as the row's tag, so recycled rows only
 * rebind.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.library.R;

public class FriendVerifyViewProvider extends ChatItemProvider{

	private Context mContext;
	
	public FriendVerifyViewProvider(Context pContext){
		mContext = pContext;
	}

	@Override
	public boolean accepts(ChatMessage message) {
		return message.getType() == 1;
	}

	@Override
	public View getView(ChatMessage message, View convertView, ViewGroup parent) {
		FriendVerifyHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_friendverifynotice, null);
			holder = new FriendVerifyHolder();
			holder.avatarView = (ImageView)convertView.findViewById(R.id.ivAvatar);
			holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
			holder.messageView = (TextView)convertView.findViewById(R.id.tvMessage);
			holder.statusView = (TextView)convertView.findViewById(R.id.tvStatus);
			
			convertView.setTag(holder);
		}else{
			holder = (FriendVerifyHolder)convertView.getTag();
		}
		DisplayManager.getInstance().displayImage(holder.avatarView, message.getUserId());
		holder.nameView.setText(message.getUserName());
		// Empty or null content falls back to a default request text; otherwise the verify prefix
		// string is joined with the content.
		if(TextUtils.isEmpty(message.getContent())){
			holder.messageView.setText(R.string.friendask_apply_add_friend);
		}else{
			holder.messageView.setText(AppContext.getApplication().getString(R.string.friend_verify_msg)+message.getContent());
		}
		
		// Status text and color are set on both branches, so a recycled row never keeps the other
		// state.
		if(message.isAddFriendAskHandled()){
			holder.statusView.setText(R.string.friendask_added);
			holder.statusView.setTextColor(0xFF7D7D7D);
		}else{
			holder.statusView.setText(R.string.friendask_nothandled);
			holder.statusView.setTextColor(0xFFEB6100);
		}
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row.
	 */
	private static class FriendVerifyHolder{
		public ImageView avatarView;
		public TextView nameView;
		public TextView messageView;
		public TextView statusView;
	}
}
