/*
 * Chat settings screen that loads the group settings on create and shows the member count and an
 * only-admins-may-post switch. It also links to the member, admin and banned lists.
 * GET_CHAT_SETTINGS fills the views, and SET_CHAT_SETTINGS is sent when the switch changes. The
 * suppressCheckEvents flag keeps the two apart: it is raised before each setChecked made by code
 * and cleared by a touch on the switch, so onCheckedChanged skips the changes the code makes.
 */
package com.rensatro.took.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManageActivity extends ISkinCompatActivity implements
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

	@net.tsz.afinal.a.a.c(a = R.id.chat_manage_tv_members)
	private TextView membersCountView;
	@net.tsz.afinal.a.a.c(a = R.id.chat_manage_members, c = "onClick")
	private View membersView;
	@net.tsz.afinal.a.a.c(a = R.id.chat_manage_admin, c = "onClick")
	private View adminView;
	@net.tsz.afinal.a.a.c(a = R.id.chat_manage_ban_members, c = "onClick")
	private View bannedView;
	@net.tsz.afinal.a.a.c(a = R.id.chat_manage_s_only_admin_chat)
	private SwitchCompat onlyAdminSwitch;

	// true while the switch is changed from code, so no request is sent
	private boolean suppressCheckEvents;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);
		config.titleResId = R.string.chat_manage;
		config.addBackButton = true;
		config.layoutId = R.layout.activity_chat_manage;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);

		onlyAdminSwitch.setOnCheckedChangeListener(this);
		onlyAdminSwitch.setOnTouchListener(this);
		eventManager.registerEventRunner(EventIds.GET_CHAT_SETTINGS, new SimpleHttpRunner("chat_getSet"));
		eventManager.registerEventRunner(EventIds.SET_CHAT_SETTINGS, new SimpleHttpRunner("chat_set"));
		pushEvent(EventIds.GET_CHAT_SETTINGS);
	}

	public void onClick(View v) {
		if (v == membersView) {
			startActivity(new Intent(this, GroupMembersActivity.class));
		} else if (v == adminView) {
			Intent data = new Intent(this, GroupAdminsOrBannedMembersActivity.class);
			data.putExtra("IS_GROUP_ADMINS", true);
			startActivity(data);
		} else if (v == bannedView) {
			Intent data = new Intent(this, GroupAdminsOrBannedMembersActivity.class);
			// The switch state tells the banned list screen whether to show the all-banned notice
			// instead of a list.
			data.putExtra("IS_ALL_BANNED",	onlyAdminSwitch.isChecked());
			startActivity(data);
		}
	}

	@Override
	public void onEventRunEnd(Request request) {
		// For SET, isSuccess() being true shows the success toast. Otherwise param 1, the
		// isChecked value that was sent, is inverted to put the switch back. The flag is raised
		// first so this revert sends no new request.
		if (request.getNumericCode() == EventIds.SET_CHAT_SETTINGS) {
			if (request.isSuccess()) {
				toastManager.show(R.string.setup_success);
			} else {
				toastManager.show(R.string.setup_failed);
				boolean isAllMemberPost = (Boolean) request.getParam(1);
				suppressCheckEvents = true;
				// If the user turned the switch on and the SET failed, param 1 is true and the
				// switch goes back to off.
				onlyAdminSwitch.setChecked(!isAllMemberPost);
			}

		} else {
			// Other events pass through super.onEventRunEnd first, while SET results are handled
			// here alone.
			super.onEventRunEnd(request);
			if (request.getNumericCode() == EventIds.GET_CHAT_SETTINGS) {
				if (request.isSuccess()) {
					JSONObject jsonObject = (JSONObject) request.getResult(0);
					String members = "";
					boolean onlyAdminPost = false;

					// If parsing throws, the defaults stay: an empty count and the switch off. A
					// failure on totaluser after is_allowed was read keeps the parsed switch
					// state.
					try {
						int post = jsonObject.getInt("is_allowed");
						// An is_allowed of 0 turns the switch on, the same mapping
						// onCheckedChanged uses when sending.
						onlyAdminPost = post == 0;
						members = jsonObject.getString("totaluser");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					membersCountView.setText(members);
					// Raised so that the setChecked below sends no SET request.
					suppressCheckEvents = true;
					onlyAdminSwitch.setChecked(onlyAdminPost);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == onlyAdminSwitch) {
			// A new touch re-enables requests. This also covers a code-driven setChecked to the
			// same value, which fires no callback and so leaves the flag raised.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				suppressCheckEvents = false;
		}
		// Returning false leaves the touch to the switch's own handling, so it still toggles.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (suppressCheckEvents == false) {
			// A checked switch sends is_allowed "0" and an unchecked one sends "1". isChecked goes
			// along as param 1 so a failed SET can undo the switch.
			HashMap<String, String> params = new HashMap<String, String>();
			if (isChecked) {
				params.put("is_allowed", "0");
			} else {
				params.put("is_allowed", "1");
			}
			pushEventNoProgress(EventIds.SET_CHAT_SETTINGS, params, isChecked);
		}
	}
}
