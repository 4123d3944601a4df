/*
 * Renders chat items of type 1001 as a friend-request card with avatar, name, message text and a
 * status control. The status control's label, color, background and clickability depend on the
 * message's ext string. getView inflates the layout and fills a ViewHolder only when no recycled
 * view is passed in, then rebinds the data on every call. Taps on the menu area and on the status
 * control both reach onClick, which forwards the ChatMessage stored in the tapped view's tag, plus
 * that view's id, to the registered view-click listener.
 */
package com.rensatro.took.im.msgview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.utils.CommonUtils;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.im.ui.ChatItemProvider;

public class AddFriendVerifyProvider extends ChatItemProvider implements View.OnClickListener{
    protected Context context;
    public AddFriendVerifyProvider(Context context){
        this.context = context;
    }
    @Override
    public boolean accepts(ChatMessage message) {
        return message.getType() == 1001;
    }

    @Override
    public View getView(ChatMessage chatMessage, View oldView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        // Only a fresh view is inflated and gets listeners, so bindViews runs once per view; a
        // recycled view reuses the holder kept in its tag.
        if(oldView == null){
            view = CommonUtils.inflate(viewGroup.getContext(), R.layout.message_view_add_friend_verify);
            holder = createHolder(view);
            bindViews(view , holder , chatMessage);

            view.setTag(holder);
        }else{
            view = oldView;
            holder = (ViewHolder) oldView.getTag();
        }
        // Any exception from bindData is printed and swallowed, and the view is returned in
        // whatever state binding reached.
        try {
            bindData(view , holder , chatMessage);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    protected ViewHolder createHolder(View view){
        return new ViewHolder();
    }

    /**
     * The views are looked up once here; bindData only changes their contents.
     */
    protected void bindViews(View view , ViewHolder holder , ChatMessage chatMessage){
        holder.menuLayout = view.findViewById(R.id.layout_menu);
        holder.avatarView = view.findViewById(R.id.ivAvatar);
        holder.nameView = view.findViewById(R.id.tvName);
        holder.messageView = view.findViewById(R.id.tvMessage);
        holder.statusView = view.findViewById(R.id.tvStatus);

        // Both controls share this provider as their listener, and onClick tells them apart by
        // view id.
        holder.menuLayout.setOnClickListener(this);
        holder.statusView.setOnClickListener(this);
    }

    protected void bindData(View view , ViewHolder holder , ChatMessage chatMessage){
        String ext = chatMessage.getExtString();

        // With a null or empty ext, only the menu tag below is refreshed, so a recycled view keeps
        // the previous message's name, avatar and status.
        if(!TextUtils.isEmpty(ext)){
            holder.nameView.setText(chatMessage.getUserName());
            holder.messageView.setText(chatMessage.getContent());

            DisplayManager.getInstance().displayImage(holder.avatarView, chatMessage.getUserId());

            // Value "1" gives a white-on-main-color clickable button; "2" and "3" give gray,
            // non-clickable text. Any other value leaves the status view untouched.
            if(TextUtils.equals(ext , "1")){
                holder.statusView.setText(context.getString(R.string.add_friend_status_handle));
                holder.statusView.setTextColor(ContextCompat.getColor(context , R.color.color_white));
                holder.statusView.setBackgroundResource(R.drawable.shape_rect_btn_main_color);
                holder.statusView.setClickable(true);
                // onClick reads the message from this tag, so it must be set in the clickable
                // branch.
                holder.statusView.setTag(chatMessage);
            }else if(TextUtils.equals(ext , "3")){
                holder.statusView.setText(context.getString(R.string.add_friend_status_pass));
                holder.statusView.setTextColor(ContextCompat.getColor(context , R.color.color_text_gray));
                // Resource id 0 removes any button background left over from a recycled item that
                // showed the "1" state.
                holder.statusView.setBackgroundResource(0);
                holder.statusView.setClickable(false);
            }else if(TextUtils.equals(ext , "2")){
                holder.statusView.setText(context.getString(R.string.add_friend_status_handled));
                holder.statusView.setTextColor(ContextCompat.getColor(context , R.color.color_text_gray));
                holder.statusView.setBackgroundResource(0);
                holder.statusView.setClickable(false);
            }
        }
        // This is set outside the ext check, so the menu tap always reports the message currently
        // bound.
        holder.menuLayout.setTag(chatMessage);
    }

    @Override
    public void onClick(View view) {
        if(getOnViewClickListener() != null){
            // The cast relies on each listened view carrying a ChatMessage tag.
            getOnViewClickListener().onViewClicked((ChatMessage) view.getTag() , view.getId());
        }
    }

    private static class ViewHolder{
        public View menuLayout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView messageView;
        public TextView statusView;
    }
}
