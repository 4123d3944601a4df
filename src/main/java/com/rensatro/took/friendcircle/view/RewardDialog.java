/*
 * The dialog shows the record's picture in a round avatar above an amount field, and its send
 * button checks the amount before anything goes out. Registration as a REWARD_SHARE listener
 * happens in initViews and is renewed in onStart and dropped in onStop, tying result delivery to
 * the dialog's start and stop. On a successful result, onEventRunEnd toasts and dismisses. The
 * close icon dismisses without sending.
 */
package com.rensatro.took.friendcircle.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rensatro.took.ClearButtonBinder;
import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.framework.core.AppContext;
import com.framework.core.EventBase;
import com.framework.core.EventManager;
import com.framework.core.Request;
import com.framework.core.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Dialog for tipping the author of a friend-circle record. It sends the tip as REWARD_SHARE and
 * closes itself when that event's result comes back.
 */
public class RewardDialog extends Dialog implements View.OnClickListener,EventBase.EventRunEndListener{

	private EditText inputField;
	private CircleImageView avatarView;
	private Context context;
	private FriendCircleRecord record;

	public RewardDialog(Context context,FriendCircleRecord record) {
		super(context, R.style.DialogStyle);
		
		setContentView(R.layout.dialog_fcreward);
		
		this.context =context;
		this.record   = record;
		
		initViews();
	}

	private void initViews() {
		avatarView = (CircleImageView) findViewById(R.id.iv_fcreward_avatar);
		inputField = (EditText) findViewById(R.id.et_fcreward);
		
		new ClearButtonBinder(inputField, findViewById(R.id.iv_fcreward_etx));
		
		findViewById(R.id.btn_fcreward).setOnClickListener(this);
		findViewById(R.id.iv_fcreward_x).setOnClickListener(this);
		
		AppContext.loadImage(avatarView, record.getPic(), R.mipmap.default_avatar);
		
		// This dialog listens for results of REWARD_SHARE, the same id that onClick sends.
		EventManager.getInstance().addEventListener(EventIds.REWARD_SHARE,this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_fcreward) {
			String money = inputField.getText().toString().trim();
			
			// An empty or zero amount is refused with a prompt and nothing is sent, so "" and "0"
			// both stop here.
			if(TextUtils.isEmpty(money) || Integer.valueOf(money)==0) {
				ToastUtil.getInstance(context).show("请输入打赏金额");
				return;
			}
			int price = Integer.valueOf(money);
			
			// 200 is still accepted and 201 is refused.
			if(price>200) {
				ToastUtil.getInstance(context).show("打赏金额不能超过200");
				return;
			}
			// The trimmed text is sent rather than the parsed int, so an input of "050" goes out
			// as "050".
			EventManager.getInstance().sendEvent(EventIds.REWARD_SHARE,new Object[] {record.getId(),money});
		} else if(v.getId() == R.id.iv_fcreward_x) {
			dismiss();
		}
	}

	@Override
	public void onEventRunEnd(Request request) {
		// A failed request returns silently and leaves the dialog open, so the user can try again.
		if(!request.isSuccess()) {
			return;
		}
		
		if(request.getNumericCode() == EventIds.REWARD_SHARE ) {
			ToastUtil.getInstance(context).show("打赏成功");
			dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing before adding means a restart after onStop re-registers this dialog, on top of
		// the registration from initViews.
		EventManager.getInstance().removeEventListener(EventIds.REWARD_SHARE,this);
		EventManager.getInstance().addEventListener(EventIds.REWARD_SHARE,this);
	}

	@Override
	protected void onStop() {
		// Unregistered before the superclass stops the dialog, so later REWARD_SHARE results no
		// longer reach this dialog.
		EventManager.getInstance().removeEventListener(EventIds.REWARD_SHARE,this);
		super.onStop();
	}

}
