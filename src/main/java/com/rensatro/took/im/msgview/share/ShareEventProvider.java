/*
 * Draws type 999 share messages in the chat list and turns a tap into navigation. getView inflates
 * a row and wires its holder only for a fresh view, and reuses the holder from the view tag for
 * recycled rows. On every call, bindShareData fills the row from the message's extension JSON. The
 * JSON's shareType picks both the placeholder image and the screen opened on tap, and those
 * launches need the stored context to be an Activity.
 */
package com.rensatro.took.im.msgview.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.activity.merchantcenter.RecommendAndCheckInActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.activity.web.MallActivity;
import com.framework.core.AppContext;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEventProvider extends ChatItemProvider implements View.OnClickListener {

	protected Context context;

	public ShareEventProvider(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean accepts(ChatMessage chatmessage) {
		return chatmessage.getType()==999;
	}

	@Override
	public View getView(ChatMessage message, View convertView, ViewGroup parent) {
		ShareViewHolder holder = null;
		// Only a newly inflated row gets a holder and view lookups. Recycled rows reuse the holder
		// in their tag, so the binding below must reset everything that differs per message.
		if(convertView == null){
			convertView = CommonUtils.inflate(parent.getContext(), R.layout.message_event_share);
			holder = createViewHolder(convertView);
			bindViews(convertView, holder, message);
			convertView.setTag(holder);
		}else{
			holder = (ShareViewHolder) convertView.getTag();
		}
		// A runtime error while binding is only printed, and the row is still returned.
		try {
			bindShareData(convertView,holder,message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ShareViewHolder {	        
		public View container;
		public ImageView picView;
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public TextView detailView;
	}

	protected ShareViewHolder createViewHolder(View root){
		return new ShareViewHolder();
	}

	protected void bindViews(View root,ShareViewHolder holder,ChatMessage msg){
		holder.container = root.findViewById(R.id.viewParent);
		holder.titleView = (TextView) root.findViewById(R.id.tvTitle);
		holder.picView = (ImageView) root.findViewById(R.id.ivPic);
		holder.contentView = (TextView) root.findViewById(R.id.tvContent);
		holder.timeView = (TextView) root.findViewById(R.id.tvTime);
		holder.detailView = (TextView) root.findViewById(R.id.tvDetail);
	}

	protected void bindShareData(View root,ShareViewHolder holder, ChatMessage msg){
		try {
			JSONObject json = new JSONObject(msg.getExtString());
			json.getString("shareId");
			String shareName = json.getString("shareName");
			String sharePic = json.getString("sharePic");
			String shareUrl = json.getString("shareUrl");
			int shareType = json.getInt("shareType");

			// A new listener is set on each bind, so a recycled row opens the current message's
			// target rather than an earlier one.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 opens the mall screen and types 2 and 4 open the share URL in a web
					// page. Type 3 launches a fixed activity that ignores the URL, and other types
					// do nothing.
					if(shareType==1){
						MallActivity.start((Activity)context,shareUrl,true);
					}else if(shareType==2){
						BaseWebActivity.start((Activity)context,shareUrl);
					}else if(shareType==3){
						CommonUtils.launchActivity((Activity) context, RecommendAndCheckInActivity.class);
					}else if(shareType==4){
						BaseWebActivity.start((Activity)context,shareUrl);
					}
				}
			});
			holder.titleView.setText(shareName);
			holder.contentView.setText("  ");
			// Types 1 and 4 pass a placeholder of 0, while types 2 and 3 get their own default
			// pictures. For any other type, the picture and detail text keep whatever they held
			// before.
			if(shareType==1){
				AppContext.loadImage(holder.picView,sharePic,0);
				holder.detailView.setText(R.string.check_details);
			}else if(shareType==2){
				holder.detailView.setText(R.string.check_details);
				AppContext.loadImage(holder.picView,sharePic,R.mipmap.lottery_share_pic);
			}else if(shareType==3){
				holder.detailView.setText(R.string.check_details);
				AppContext.loadImage(holder.picView,sharePic,R.mipmap.merchant_share_pic);
			}else if(shareType==4){
				holder.detailView.setText(R.string.check_details);
				AppContext.loadImage(holder.picView,sharePic,0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Forwards the tap, with the message taken from the view's tag and the view id, only when
		// a listener has been set.
		if(getOnViewClickListener()!=null){
			getOnViewClickListener().onViewClicked((ChatMessage)v.getTag(), v.getId());
		}
	}

}
