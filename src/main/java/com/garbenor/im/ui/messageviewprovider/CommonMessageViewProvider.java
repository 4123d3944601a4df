/*
 * Builds the chat row layout shared by several message kinds. getView inflates a left or right
 * bubble layout once per new row and fills a holder with the common views. It then wires every
 * interactive view to this provider as its click listener, and on every call rebinds avatar,
 * nickname, check state and send status before handing over to the subclass's bind. The adapter
 * inherited from ChatItemProvider supplies check mode and the displayer. The current message is
 * stored as the tag of each clickable view, and onClick and onLongClick read it back from there.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMManager;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.transfer.FileUploader;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.im.ui.ChatItemProvider;
import com.garbenor.library.R;

/**
 * T is the holder type that subclasses extend with their own views; createViewHolder and bindViews
 * must agree on it.
 */
public abstract class CommonMessageViewProvider<T extends CommonMessageViewProvider.CommonViewHolder> extends ChatItemProvider implements View.OnClickListener,View.OnLongClickListener{

	// 1: info view always shown, 2: always hidden, otherwise hidden for group messages only
	protected int infoVisibility = 0;
	
	/**
	 * The mode is read once per provider instance, so later changes to
	 * ChatConfig.infoVisibilityMode only affect providers built afterwards.
	 */
	public CommonMessageViewProvider(){
		infoVisibility = ChatConfig.infoVisibilityMode;
	}
	
	@Override
	public View getView(ChatMessage message, View convertView, ViewGroup parent) {
		T holder = null;
		// A row is built only when there is none to recycle. The layout side and the info
		// visibility are decided here from this first message and kept by the row when it is
		// reused.
		if(convertView == null){
			holder = createViewHolder();
			convertView = createItemView(message,parent.getContext());
			bindViews(convertView, holder, message);
			
			if(holder.infoView != null){
				if(infoVisibility == 1){
					holder.infoView.setVisibility(View.VISIBLE);
				}else if(infoVisibility == 2){
					holder.infoView.setVisibility(View.GONE);
				}else{
					if(message.getFromType() == 1){
						holder.infoView.setVisibility(View.GONE);
					}else{
						holder.infoView.setVisibility(View.VISIBLE);
					}
				}
			}
			convertView.setTag(holder);
		}else{
			holder = (T)convertView.getTag();
		}
		// Tags are refreshed on every call, recycled or not, because the click handlers read the
		// message back from the tapped view's tag.
		bindTags(holder, message);
		// Check state is restored from the adapter on each bind, so a recycled row never shows the
		// previous message's checkbox state.
		if(adapter.isCheckMode()){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(adapter.isChecked(message));
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		// The user's own messages take avatar and nickname from the current user's id; other
		// messages use the sender id, with the sender name also passed for the nickname.
		if(message.isFromSelf()){
			adapter.getDisplayer().showImage(holder.avatarView,IMManager.getCurrentUser(), 1);
		}else{
			adapter.getDisplayer().showImage(holder.avatarView,message.getUserId(), 1);
		}
		if(message.isFromSelf()){
			adapter.getDisplayer().showText(holder.nicknameView,IMManager.getCurrentUser(), null, 1);
		}else{
			adapter.getDisplayer().showText(holder.nicknameView,message.getUserId(),message.getUserName(), 1);
		}
		// onBindContent is an empty hook. The abstract bind runs last, after send status, so
		// subclasses can override any state set above.
		onBindContent(holder, message);
		updateSendStatus(holder, message);
		bind(holder, message);
		return convertView;
	}
	
	protected View createItemView(ChatMessage message,Context context){
		return message.isFromSelf()?
				LayoutInflater.from(context).inflate(R.layout.message_common_right, null)
				:LayoutInflater.from(context).inflate(R.layout.message_common_left, null);
	}
	
	/**
	 * Subclasses whose holder type extends CommonViewHolder must override this; otherwise the
	 * unchecked cast hands them a plain CommonViewHolder.
	 */
	protected T createViewHolder(){
		return (T)new CommonViewHolder();
	}
	
	/**
	 * The inflated layout must contain the ids used here. A missing infoView is tolerated because
	 * getView checks it for null.
	 */
	protected void bindViews(View convertView,T holder,ChatMessage message){
		FrameLayout contentView;
		holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb);
		holder.avatarView = (ImageView)convertView.findViewById(R.id.ivAvatar);
		holder.infoView = (View)convertView.findViewById(R.id.viewInfo);
		holder.nicknameView = (TextView)convertView.findViewById(R.id.tvNickname);
		holder.contentView = contentView = (FrameLayout)convertView.findViewById(R.id.viewContent);
		holder.warningView = (ImageView)convertView.findViewById(R.id.ivWarning);
		holder.sendingView = (View)convertView.findViewById(R.id.pbSending);
		holder.btnView = (TextView)convertView.findViewById(R.id.btn);
		// The action button starts hidden and nothing in this class shows it, so subclasses
		// decide.
		holder.btnView.setVisibility(View.GONE);
		
		// Every interactive view reports to this provider; onClick tells them apart by view id.
		holder.checkBox.setOnClickListener(this);
		
		holder.avatarView.setOnClickListener(this);
		
		contentView.setOnClickListener(this);
		// Only the content frame gets a long-click listener.
		contentView.setOnLongClickListener(this);
		holder.btnView.setOnClickListener(this);
		holder.warningView.setOnClickListener(this);
	}
	
	protected void bindTags(final T holder,ChatMessage message){
		holder.avatarView.setTag(message);
		holder.contentView.setTag(message);
		holder.btnView.setTag(message);
		holder.warningView.setTag(message);
		holder.checkBox.setTag(message);
	}
	
	protected void onBindContent(T holder,ChatMessage message){
		
	}
	
	protected void updateSendStatus(T holder,ChatMessage message){
		// While the user's own message is not yet sent (and its upload, if any, has not failed), the
		// spinner shows and the warning is hidden. Otherwise the warning appears only for the user's
		// own messages that were sent and failed.
		if(message.isFromSelf() && !message.isSended() && (message.isUploading() || message.isUploadSuccess()
				|| FileUploader.getInstance(message.getType()) == null)){
			holder.sendingView.setVisibility(View.VISIBLE);
			holder.warningView.setVisibility(View.GONE);
		}else{
			holder.sendingView.setVisibility(View.GONE);
			
			View iv = holder.warningView;
			// Example: an own message that is not yet sent, not uploading, not uploaded, and has
			// an uploader registered for its type reaches this branch and shows neither spinner
			// nor warning.
			if(message.isFromSelf()){
				if(message.isSended()){
					if(message.isSendSuccess()){
						iv.setVisibility(View.GONE);
					}else{
						iv.setVisibility(View.VISIBLE);
					}
				}else{
					iv.setVisibility(View.GONE);
				}
			}else{
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
	 */
	protected void setViewVisible(ImageView view, boolean pVisible){
		if(pVisible){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called at the end of every getView, with the holder already populated and tagged with the
	 * current message.
	 */
	protected abstract void bind(T holder,ChatMessage message);
	
	/**
	 * Filled once by bindViews and kept on the row as its tag.
	 */
	public static class CommonViewHolder{
		public ImageView avatarView;
		public View infoView;
		public TextView nicknameView;
		public FrameLayout contentView;
		public ImageView warningView;
		public View sendingView;
		public TextView btnView;
		public CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		// The external listener is told first, for every wired view, with the message from the
		// view's tag and the view id.
		if(getOnViewClickListener()!=null){
			getOnViewClickListener().onViewClicked((ChatMessage)v.getTag(), v.getId());
		}
		// For the checkbox, the adapter's checked state then follows the box's new state, which
		// getView restores when the row is rebound.
		if(v.getId() == R.id.cb){
			CheckBox cb = (CheckBox)v;
			ChatMessage cm = (ChatMessage)cb.getTag();
			if(cb.isChecked()){
				adapter.setChecked(cm, true);
			}else{
				adapter.setChecked(cm, false);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(getOnViewClickListener()!=null){
			// The listener's return value decides whether the long click is consumed; with no
			// listener it is not.
			return getOnViewClickListener().onViewLongClicked((ChatMessage)v.getTag(), v.getId());
		}
		return false;
	}

	/**
	 * Never accepts anything itself; concrete subclasses override this to claim their message
	 * kinds.
	 */
	@Override
	public boolean accepts(ChatMessage message) {
		return false;
	}
}
