/*
 * Shows friend verification messages as a read-only chat list built on BaseChatActivity. The input
 * area is hidden, rows come from AddFriendVerifyProvider, time separators are off and history is
 * sorted newest first. Tapping the status view of a row whose ext string is "1" and whose ext JSON
 * has "wid" sends userPassFriend. On success that message's ext string becomes "2", it is saved
 * and the list refreshes. Tapping the menu view sends deleteVerifyMessage, and on success the
 * stored record is deleted synchronously and the row removed. Rows with status "2" or "3" open the
 * sender's details.
 */
package com.rensatro.took.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.activity.UserDetailsActivity;
import com.rensatro.took.im.SendTimeComparator;
import com.rensatro.took.im.msgview.AddFriendVerifyProvider;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.BaseChatActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendVerifyActivity extends BaseChatActivity {
    protected ChatMessage selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        showTimeSeparators = false;

        super.onCreate(savedInstanceState);

        // Hides the input area, so no messages can be typed here.
        editView.setVisibility(View.GONE);

        listView.setCanRun(false);

        eventManager.registerEventRunner(EventIds.userPassFriend, new SimpleHttpRunner("user_passFriend"));
    }

    @Override
    protected void onTitleRightButtonClicked(View view) {
        super.onTitleRightButtonClicked(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.you_sure_clear_record);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons and branches on which.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    pushEvent(EventCodes.DELETE_CHAT_RECORD, chatUserId);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(R.string.sure, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    @Override
    protected int getFromType() {
        return 2;
    }

    @Override
    protected boolean isGroupChat() {
        return true;
    }

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);

        config.addBackButton = true;
        config.titleText = chatName;
        config.layoutId = R.layout.activity_single_chat;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Needed for onItemClick below to be called.
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Consumes long presses without calling super, so they do nothing here.
        return true;
    }

    @Override
    public void onViewClicked(ChatMessage msg, int actionId) {
        // Remembered as the last clicked message. The userPassFriend result reads its message from
        // the request params.
        this.selectedMessage = msg;
        if (actionId == R.id.tvStatus) {
            if (msg != null) {
                String status = msg.getExtString();
                // Only status "1" rows with an ext object can be passed.
                if (!TextUtils.isEmpty(status)
                        && TextUtils.equals(status, "1")
                        && msg.getExtObj() != null) {
                    JSONObject json = null;
                    // A parse error is logged and leaves json null, so nothing is sent.
                    try {
                        json = new JSONObject((String)msg.getExtObj());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null && json.has("wid")) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("user_id", msg.getUserId());
                        try {
                            // If reading wid fails, the error is logged and the request still goes
                            // out without select_wid.
                            params.put("select_wid", json.getString("wid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // msg rides along as an extra param so onEventRunEnd can find it with
                        // findParam.
                        pushEvent(EventIds.userPassFriend, params, msg);
                    }
                }
            }
        } else if(actionId == R.id.layout_menu) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", msg.getUserId());
            pushEventNoProgress(EventIds.deleteVerifyMessage, params, msg);
        }else {
            super.onViewClicked(msg, actionId);
        }
    }

    @Override
    protected void initAdapterItems() {
        adapter.addViewProvider(new AddFriendVerifyProvider(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Object object = parent.getItemAtPosition(position);
        if (object != null && object instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) object;
            String status = msg.getExtString();
            // Status "2" or "3" rows open the sender's details; other rows ignore the click.
            if (TextUtils.equals(status, "2") || TextUtils.equals(status, "3")) {
                Intent intent = new Intent(this, UserDetailsActivity.class);
                intent.putExtra("ID", msg.getUserId());
                intent.putExtra("NAME", msg.getUserName());
                intent.putExtra("IS_FROM_FRIEND_LIST", true);
                this.startActivity(intent);
            }
        }

    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventId = request.getNumericCode();
        if (eventId == EventIds.userPassFriend) {
            if (request.isSuccess()) {
                ChatMessage msg = request.findParam(ChatMessage.class);
                // "2" is one of the values that makes onItemClick open the user's details; the
                // change is saved before the list reloads.
                msg.setExtString("2");
                msg.updateDB();
                refreshMessage(null);
            }
        }else if(eventId == EventIds.deleteVerifyMessage){
            if(request.isSuccess()){
                ChatMessage obj = request.findParam(ChatMessage.class);
                // Deletes the stored record for this message id under chatUserId, then drops the row
                // from the adapter.
                eventManager.sendEventSync(EventCodes.DELETE_CHAT_RECORD, chatUserId, obj.getId());
                adapter.remove(obj);
            }else{
                // Failure toast reads "delete failed".
                toastManager.show("删除失败");
            }
        }
    }

    @Override
    protected void onMessageArrived(ChatMessage obj) {
        // New messages go to the top, matching the newest-first order of getHistoryMessages.
        adapter.insert(0, obj);
        if (!obj.isReaded()) {
            // Only unread messages change; they count as read only if the screen is resumed.
            obj.setReaded(resumed);
        }
    }

    @Override
    protected List<ChatMessage> getHistoryMessages(int size) {
        List<ChatMessage> list = super.getHistoryMessages(size);
        // Sorts the base list in place; example: times 100, 300, 200 become 300, 200, 100.
        Collections.sort(list, new SendTimeComparator());
        return list;
    }

    @Override
    protected void consumeHistoryOffset(int count) {
        super.consumeHistoryOffset(count);
        // After the offset is consumed, waits 100 ms and jumps to position 0, the newest message.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 100);
    }
}
