/*
 * Read-only chat screen listing lottery notices with date dividers and times. Tapping a notice
 * parses its content as JSON. If it names a "wid" other than the current merchant id, a
 * setXiuShang request is sent with select_wid. On success the wid and bname are saved through
 * MerchantManager and MainActivity is opened at position 0. If the wid already matches,
 * MainActivity opens directly.
 */
package com.rensatro.took.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.rensatro.took.EventIds;
import com.rensatro.took.MerchantManager;
import com.rensatro.took.R;
import com.rensatro.took.activity.MainActivity;
import com.rensatro.took.im.msgview.LotteryNoticeProvider;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.im.ui.messageviewprovider.DateDividerViewProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryCenterActivity extends BaseChatActivity{

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams config) {
		super.onInitAttribute(config);

		// Reuses the single-chat layout; the input view is hidden in onCreate.
		config.layoutId = R.layout.activity_single_chat;
	}

	@Override
	protected int getFromType() {
		return 0;
	}
	
	@Override
	protected boolean isGroupChat() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editView.setVisibility(View.GONE);
		
		eventManager.registerEventRunner(EventIds.setXiuShang, new SimpleHttpRunner("user_setXiuShang"));
	}

	@Override
	protected void initAdapterItems() {
		// Providers are added in this order: date dividers with relative dates, times, then
		// notices.
		this.adapter.addViewProvider(new DateDividerViewProvider().setRelativeDates(true));
        this.adapter.addViewProvider(new TimeViewProvider());
		this.adapter.addViewProvider(new LotteryNoticeProvider(this));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		Object object = parent.getItemAtPosition(position);
		if (object != null && object instanceof ChatMessage) {
			ChatMessage msg = (ChatMessage) object;
			String content = msg.getContent();
			try {
				if(!TextUtils.isEmpty(content)){
					// Bad JSON is caught below and only logged.
					JSONObject json = new JSONObject(content);
					if(json.has("wid")){
						String wid = json.getString("wid");
						// A wid equal to the current merchant id needs no request; MainActivity
						// opens directly.
						if(!TextUtils.equals(MerchantManager.getInstance().getMerchantId(), wid)){
							// Defaults to "" when the notice has no bname.
							String bname = "";
							if(json.has("bname"))
								bname = json.getString("bname");
							HashMap<String, String> paramPairs = new HashMap<String, String>();
							paramPairs.put("select_wid", wid);
							// wid and bname become params 1 and 2, read back in onEventRunEnd.
							this.pushEvent(EventIds.setXiuShang, paramPairs, wid, bname);
						}else{
							Intent intent = new Intent(this, MainActivity.class);
							// SINGLE_TOP reuses MainActivity if it is already at the top instead
							// of stacking another.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("POSITION", 0);
							this.startActivity(intent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onEventRunEnd(Request request) {

		super.onEventRunEnd(request);
		
		if(request.getNumericCode() == EventIds.setXiuShang){
			if(request.isSuccess()){
				String wid = (String)request.getParam(1);
				String bname = (String)request.getParam(2);
				
				// The merchant is saved only after the setXiuShang request ends with isSuccess
				// true.
				MerchantManager.getInstance().saveMerchant(wid, bname);
				
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("POSITION", 0);
				this.startActivity(intent);
			}
		}
	}
	

}
