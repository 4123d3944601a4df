/*
 * Reads the user id, name and friend flag from the launching intent, fills in the avatar, name and
 * id, and shows either the chat button or the add-friend button according to the flag. The
 * add-friend runner is registered, and this screen listens for it until onDestroy removes the
 * listener. A chat tap opens the single chat with id and name extras. An add tap sends user_id
 * through the user_addFriend runner, and a successful end shows a toast.
 */
package com.rensatro.took.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.im.activity.TKSingleChatActivity;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Person;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.display.DisplayManager;

import java.util.HashMap;

/**
 * One user's card (extras ID, NAME, IS_FROM_FRIEND_LIST): a friend can be messaged, anyone else
 * asked to be a friend.
 */
public class UserDetailsActivity extends ISkinCompatActivity implements View.OnClickListener {

    private String userId;
    private String name;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
        super.onInitAttribute(attribute);
        attribute.addBackButton = true;
        attribute.titleResId = R.string.details;
        attribute.layoutId = R.layout.activity_user_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's screens pass ID and NAME; ImNavigator (IM screens) passes id and name.
        Intent intent = getIntent();
        // An upper-case key wins whenever it is present, even if its value is null. For example,
        // an intent that carries only id and name falls back to the lower-case keys.
        userId = intent.hasExtra("ID") ? intent.getStringExtra("ID") : intent.getStringExtra("id");
        name = intent.hasExtra("NAME") ? intent.getStringExtra("NAME") : intent.getStringExtra("name");
        // Without the flag the user is treated as not a friend and sees the add button.
        boolean isFriend = intent.getBooleanExtra("IS_FROM_FRIEND_LIST", false);
        eventManager.registerEventRunner(EventIds.userAddFriend, new SimpleHttpRunner("user_addFriend"));
        addEventListener(EventIds.userAddFriend);

        Person person = DisplayManager.getInstance().getPerson(userId, true);
        // The name from the intent takes priority. The cached person's name is used only when that
        // extra was missing or empty, and the name stays empty when no person is found.
        if (TextUtils.isEmpty(name) && person != null) {
            name = person.getName();
        }
        DisplayManager.getInstance().displayImage((ImageView) findViewById(R.id.user_details_iv_avatar), userId);
        ((TextView) findViewById(R.id.user_details_tv_name)).setText(name);
        ((TextView) findViewById(R.id.user_details_tv_id)).setText("ID：" + userId);

        View chatButton = findViewById(R.id.user_details_btn_chat);
        View addButton = findViewById(R.id.user_details_btn_add);
        chatButton.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        addButton.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        chatButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_details_btn_chat) {
            Intent intent = new Intent(this, TKSingleChatActivity.class);
            // Passes the resolved id and name under lower-case keys.
            intent.putExtra("id", userId);
            intent.putExtra("name", name);
            startActivity(intent);
        } else if (v.getId() == R.id.user_details_btn_add) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userId);
            pushEvent(EventIds.userAddFriend, params);
        }
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // Only a success of this screen's own add-friend event shows the toast. Every request,
        // including failures and other codes, has already gone through the base handling above.
        if (request.getNumericCode() == EventIds.userAddFriend && request.isSuccess()) {
            toastManager.show(R.string.add_friend_toast);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops listening here, so a result that arrives after the screen closes is not handled by
        // it.
        removeEventListener(EventIds.userAddFriend);
        super.onDestroy();
    }
}
