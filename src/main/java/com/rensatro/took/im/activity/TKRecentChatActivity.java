/*
 * Customises the recent-chat screen with its own three-icon title bar, a badge for friend-circle
 * notices and deletion from the context menu. onCreate runs the parent setup first, then registers
 * the badge-count event and an HTTP runner for deleting friend notices. A chat of activity type 4
 * is deleted on the server first and removed locally only after a successful reply; other chats
 * are removed at once. Both paths end by pushing CHAT_RECORD_DELETED, which the parent's
 * onEventRunEnd uses to clear task caches and redraw.
 */
package com.rensatro.took.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.activity.FriendCircleActivity;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.CommonUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.a.a.c;

import q.rorbin.badgeview.QBadgeView;

public class TKRecentChatActivity extends RecentChatActivity {

  /**
   * Used only to give the title bar its elevation in onCreate.
   */
  @c(a = R.id.rl_title)
  private RelativeLayout titleBar;

  /**
   * Compared by identity in onClick, and the view the notice badge is bound to.
   */
  @c(a = R.id.iv_friend_circle, c = "onClick")
  private ImageView friendCircleIcon;

  @c(a = R.id.iv_contacts, c = "onClick")
  private ImageView contactsIcon;

  @c(a = R.id.iv_more, c = "onClick")
  private ImageView moreIcon;

  private q.rorbin.badgeview.Badge badgeView;

  /**
   * Does not call super, so the parent's pull-to-refresh layout is replaced by activity_message
   * and the base title is turned off.
   */
  @Override
  protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
    attribute.hasTitle = false;
    attribute.layoutId = R.layout.activity_message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FinalActivity.a(this);
    // An elevation of 2 dp, converted to pixels for the current screen density.
    ViewCompat.setElevation(titleBar, CommonUtils.dipToPixel(this, 2));

    addEventListener(EventIds.FRIEND_CIRCLE_NOTICE_COUNT);
    // Binds DELETE_FRIEND_NOTICE to an HTTP runner named user_delFriendNotice; its completion
    // comes back through onEventRunEnd.
    eventManager.registerEventRunner(EventIds.DELETE_FRIEND_NOTICE, new SimpleHttpRunner("user_delFriendNotice"));
    initBadge();
  }

  @Override
  protected boolean isSkinStatusBarColorEnable() {
    return false;
  }

  /**
   * Each title icon opens its own screen; clicks from any other view do nothing.
   */
  public void onClick(View v) {
    if (v == friendCircleIcon) {
      startActivity(new Intent(this, FriendCircleActivity.class));
    } else if (v == contactsIcon) {
      startActivity(new Intent(this, FriendsListActivity.class));
    } else if (v == moreIcon) {
      startActivity(new Intent(this, AddFriendsActivity.class));
    }
  }

  private void initBadge() {
    // Bound to the friend-circle icon; the count arrives later through FRIEND_CIRCLE_NOTICE_COUNT.
    badgeView = new QBadgeView(this).bindTarget(friendCircleIcon).a(false).b(3.0F, true).a(FriendCircleHelper.getInstance()).a(8.0F, true);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Id 1 is the delete item that RecentChatActivity adds to the context menu, and the chat is
    // the object stored on long press.
    if (item.getItemId() == 1) {
      Object obj = getTempObject();
      if (obj != null && obj instanceof RecentChat) {
        RecentChat chat = (RecentChat) obj;
        if (chat.getActivityType() == 4) {
          // Friend notices are deleted on the server; the local record goes once that succeeds
          HashMap<String, String> mapParams = new HashMap<>();
          mapParams.put("type", "1");
          // The chat travels with the request so that onEventRunEnd can find it with findParam
          // once the server answers.
          pushEvent(EventIds.DELETE_FRIEND_NOTICE, mapParams, chat);
        } else {
          RecentChatManager.getInstance().deleteRecentChat(chat.getUserId());
          pushEvent(EventCodes.CHAT_RECORD_DELETED, new Object[]{chat.getUserId()});
        }
      }
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onEventRunEnd(Request request) {
    super.onEventRunEnd(request);

    if (request.getNumericCode() == EventIds.FRIEND_CIRCLE_NOTICE_COUNT) {
      // The first parameter is unboxed to an int count for the badge.
      badgeView.a((int) request.getParam(0));
    } else if (request.getNumericCode() == EventIds.DELETE_FRIEND_NOTICE && request.isSuccess()) {
      RecentChat recentChat = request.findParam(RecentChat.class);
      RecentChatManager.getInstance().deleteRecentChat(recentChat.getUserId());
      pushEvent(EventCodes.CHAT_RECORD_DELETED, new Object[]{recentChat.getUserId()});
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back is handled only by CommonUtils.backToDesktop.
    CommonUtils.backToDesktop(this);
  }
}
