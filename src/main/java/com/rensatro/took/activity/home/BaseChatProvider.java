/*
 * Builds one chat-list row per message, reusing a recycled row when the list passes one in. For a
 * new row, createView inflates a left or right bubble layout, collects its child views into a
 * holder stored as the row's tag, and makes this provider their click and long-click listener. On
 * every call it then retags those views with the current message, hides the checkbox, sending
 * spinner and warning icon, loads avatar and nickname by user id, and sets the role tag.
 * Subclasses supply the message body through bindContent and may override holder creation, view
 * binding and bindExtra.
 */
package com.rensatro.took.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.ChatMsg;
import com.garbenor.im.display.DisplayManager;

public abstract class BaseChatProvider<VH extends BaseChatProvider.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, ChatItemProvider{

	@Override
    public View createView(ChatMsg msg, View convertView, ViewGroup parent) {
		// 如果 convertView==null ，则有些信息需要重新绑定到布局中去
		VH holder = null;
		// A recycled row already carries its holder in its tag, so only new rows are inflated and
		// bound. The cast assumes the recycled row was built by a provider with the same holder
		// type.
		View view = convertView;
		if (convertView == null) {
			holder = createViewHolder();
			view = createItemView(msg, parent.getContext());
			bindViews(view, holder, msg);
			view.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		// 将信息绑定到布局文件
		bindTags(holder, msg);
		// These three are reset on each bind because a recycled row may still show its last
		// message's state. Anything that should show them has to do so later, in bindExtra or
		// bindContent.
		holder.checkBox.setVisibility(View.GONE);// 默认CheckBox为不可见
		holder.sendingView.setVisibility(View.GONE);// 默认信息正在发送的ProgressBar为不可见
		holder.warningView.setVisibility(View.GONE);// 默认信息发送失败的警告菜单为不可见
		DisplayManager.getInstance().displayImage(holder.avatarView, msg.user_id);// 当前用户头像

        DisplayManager.getInstance().displayText(holder.nicknameView, msg.user_id);// 当前用户昵称

		bindRoleTag(holder, msg);

		bindExtra(holder, msg);
		bindContent(holder, msg);
		return view;
	}

	/**
	 * The default casts a plain ViewHolder to VH, so a subclass whose VH adds fields must override
	 * this.
	 */
	protected VH createViewHolder() {
		return (VH) new ViewHolder();
	}

    protected View createItemView(ChatMsg msg, Context context) {
		// 默认布局
		if (msg.isFromSelf()) {
            return LayoutInflater.from(context).inflate(R.layout.view_message_common_right, null);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.view_message_common_left, null);
        }
    }

	protected void bindViews(View view, VH holder, ChatMsg msg) {
		holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
		holder.avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.infoView = view.findViewById(R.id.viewInfo);
		holder.nicknameView = (TextView) view.findViewById(R.id.tvNickname);
		holder.contentView = (FrameLayout) view.findViewById(R.id.viewContent);
		holder.warningView = (ImageView) view.findViewById(R.id.ivWarning);
		holder.sendingView = view.findViewById(R.id.pbSending);
		holder.btnView = (TextView) view.findViewById(R.id.btn);
		holder.tagView = (TextView) view.findViewById(R.id.tvTag);

		// The button is hidden only when the row is created; createView does not reset it when a
		// row is reused.
		holder.btnView.setVisibility(View.GONE);

		holder.checkBox.setOnClickListener(this);
		holder.avatarView.setOnClickListener(this);
		holder.contentView.setOnClickListener(this);
		holder.contentView.setOnLongClickListener(this);
		holder.btnView.setOnClickListener(this);
		holder.warningView.setOnClickListener(this);
	}

	protected void bindTags(VH holder, ChatMsg msg) {
		holder.avatarView.setTag(msg);
		holder.contentView.setTag(msg);
		holder.btnView.setTag(msg);
		holder.warningView.setTag(msg);
		holder.checkBox.setTag(msg);
	}

	protected void bindExtra(VH holder, ChatMsg msg) {
	}

	protected abstract void bindContent(VH holder, ChatMsg msg);

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Role 2 shows the admin tag, role 1 the group-owner tag, and any other value hides it.
	 * Visibility is set in every branch because a recycled row may still show a tag.
	 */
	protected void bindRoleTag(VH holder, ChatMsg msg) {
		if (msg.role == 2) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("管理员");
			holder.tagView.setBackgroundResource(R.drawable.shape_role_tag_bg_admin);
		} else if (msg.role == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("群主");
			holder.tagView.setBackgroundResource(R.drawable.shape_role_tag_bg_groupowner);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
	}

	protected static class ViewHolder {
		public CheckBox checkBox;
		public ImageView avatarView;
		public View infoView;
		public TextView nicknameView;
		public FrameLayout contentView;
		public ImageView warningView;
		public TextView btnView;
		public View sendingView;
		public TextView tagView;
	}

}
