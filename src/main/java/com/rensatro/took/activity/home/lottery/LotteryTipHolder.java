/*
 * Shows a home-screen tip banner for the current lottery round and sends the banner's button to
 * the screen that fits that round's state. On attach it inflates the banner and registers with the
 * shared HomeDataManager. Each onLotIndexLoaded call stores the LotIndex as the button tag, fills
 * the texts by state and restarts up to two countdowns. When either countdown finishes it requests
 * fresh home data, which comes back through onLotIndexLoaded. release stops both timers and
 * unregisters the listener.
 */
package com.rensatro.took.activity.home.lottery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.CountdownTimer;
import com.rensatro.took.HomeDataManager;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.activity.home.HomeActivity;
import com.rensatro.took.activity.home.newlot.LotteryNewActivity;
import com.rensatro.took.activity.web.BaseWebActivity;
import com.rensatro.took.dialog.LuckDrawAlertDialog;
import com.rensatro.took.model.LotIndex;
import com.rensatro.took.util.UiUtil;
import com.framework.core.BaseScreen;
import com.garbenor.utils.CommonUtils;

public class LotteryTipHolder extends BaseScreen<HomeActivity> implements View.OnClickListener, HomeDataManager.HomeDataListener{
	private View mTipView;
	private TextView mTitleView,mContentView,mBtnView;
	private CountdownTimer countDown,open_countDown;
	/**
	 * Applies the countdown text built in onTick to the content view; a Handler built without a
	 * looper binds to the constructing thread's looper, so view updates run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CharSequence cs = (CharSequence) msg.obj;
			mContentView.setText(cs);
			return true;
		}
	});
	
	@Override
	protected void onAttach(HomeActivity activity) {
		super.onAttach(activity);
		mTipView = CommonUtils.inflate(this.activity, R.layout.view_top_tip_lot_state);
		mTitleView = (TextView) mTipView.findViewById(R.id.luck_draw_tip_title);
		mContentView = (TextView) mTipView.findViewById(R.id.luck_draw_tip_content);
		mBtnView = (TextView) mTipView.findViewById(R.id.luck_draw_tip_btn);
		mBtnView.setOnClickListener(this);
		// Paired with removeListener in release.
		HomeDataManager.getInstance().addListener(this);
	}
	
	public View getTipView(){
		return mTipView;
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnView){
			// The tag is the LotIndex from the latest onLotIndexLoaded; before any load it is null
			// and the tap does nothing.
			LotIndex lot = (LotIndex) v.getTag();
			if(lot != null){
				if(lot.state == 0){// 预热
					// Seconds until number collection opens, using the app clock divided by 1000
					// to match get_code_begin. Example: begin 1000 and now 880000 gives 120
					// seconds, shown as 2 min 0 sec.
					long left_time = lot.get_code_begin - TKApplication.getCurrentTime() / 1000;
					if(left_time <= 0){
						// Collection should already be open, so refresh the data instead of
						// showing a zero or negative wait.
						HomeDataManager.getInstance().requestHomeData();
					}else{
						long min = left_time / 60;
						long sec = left_time % 60;
						LuckDrawAlertDialog dialog = new LuckDrawAlertDialog(activity);
						dialog.setAlertTitle(activity.getString(R.string.get_lucky_num_left_time,min,sec));
						dialog.setButtonTextRes(R.string.sure);
						dialog.show();
					}
				}else if(lot.state == 1){
					if(lot.has_get_code){
						showLuckNumActivity(lot.getId(),false);
					}else{
						// A trial lot with no times left gets a dialog instead of the number
						// screen.
						if(lot.is_try){
							if(lot.times == 0){
								LuckDrawAlertDialog dialog = new LuckDrawAlertDialog(activity);
								dialog.setAlertTitle(activity.getString(R.string.free_luck_count_finish));
								dialog.setButtonTextRes(R.string.sure);
								dialog.show();
							}else{
								showLuckNumActivity(lot.getId(),true);
							}
						}else{
							showLuckNumActivity(lot.getId(),true);
						}
					}
				}else if(lot.state == 2){
					if(lot.has_get_code){
						showLuckNumActivity(lot.getId(),false);
					}else{
						Intent intent = new Intent(activity, LotteryNewActivity.class);
						// The id comes from the home data's current lot, not from the tagged lot.
						intent.putExtra("LotId", HomeDataManager.getInstance().getHomeData().lot.getId());
						activity.startActivity(intent);
					}
				}else if(lot.state == 3){
					Intent intent = new Intent(activity, LotteryNewActivity.class);
					intent.putExtra("LotId", HomeDataManager.getInstance().getHomeData().lot.getId());
					activity.startActivity(intent);
				}else if(lot.state == 4){
					BaseWebActivity.start(activity, lot.detail);
				}
			}
		}
	}
	
	/**
	 * Callers pass false when has_get_code is set and true when no number has been taken yet.
	 */
	private void showLuckNumActivity(String lotId,boolean isGetNum){
		Bundle extras = new Bundle();
		extras.putString("LotId", lotId);
		extras.putBoolean("IsGetNum", isGetNum);
		CommonUtils.launchActivity(activity, GetLuckDrawNumActivity.class,extras);
	}

	/**
	 * States 0 and 1 run both timers: the open countdown targets collection start or end and only
	 * triggers a refresh, while the main countdown targets open_time and fills the content text.
	 * States 3 and 4 start no timer, and timers left from an earlier state keep running.
	 */
	@Override
	public void onLotIndexLoaded(LotIndex lot) {
		if(lot != null){
			mBtnView.setTag(lot);
			mTipView.setVisibility(View.VISIBLE);
			if(lot.state == 0){// 预热
				mTitleView.setVisibility(View.VISIBLE);
				mTitleView.setText(R.string.draw_luck_left_time);
				mBtnView.setText(R.string.get_luck_num);
				startOpenCountDown(lot.get_code_begin);
				startCountDown(lot.open_time);
			}else if(lot.state == 1){
				mTitleView.setVisibility(View.VISIBLE);
				mTitleView.setText(R.string.draw_luck_left_time);
				if(lot.has_get_code){
					mBtnView.setText(R.string.my_luck_num);
				}else{
					mBtnView.setText(R.string.get_luck_num);
				}
				startOpenCountDown(lot.get_code_end);
				startCountDown(lot.open_time);
			}else if(lot.state == 2){
				mTitleView.setVisibility(View.VISIBLE);
				mTitleView.setText(R.string.draw_luck_left_time);
				if(lot.has_get_code){
					mBtnView.setText(R.string.my_luck_num);
				}else{
					mBtnView.setText(R.string.get_lucky_num_end);
				}
				startCountDown(lot.open_time);
			}else if(lot.state == 3){
				mTitleView.setVisibility(View.GONE);
				if(lot.luck_open_done){
					mContentView.setText(R.string.luck_draw_result_done);
				}else{
					mContentView.setText(R.string.lot_is_running);
				}
				mBtnView.setText(R.string.go_to_luck_draw_center);
			}else if(lot.state == 4){
				mTitleView.setVisibility(View.GONE);
				mContentView.setText(R.string.luck_draw_end);
				mBtnView.setText(R.string.current_lucky_record);
				// The texts are set, then the whole banner is hidden anyway.
				mTipView.setVisibility(View.GONE);
			}
		}else{
			// A null lot hides the banner but leaves the old tag and any running timers in place.
			mTipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFailed(Exception e) {

	}
	
	/**
	 * Stops the previous main timer first, so only one timer writes to the content view; init and
	 * overTime are both in seconds.
	 */
	private void startCountDown(long overTime){
		if(countDown != null){
			countDown.stop();
			countDown = null;
		}
		long init = TKApplication.getCurrentTime() / 1000;
		countDown = new CountdownTimer(init, overTime) {
			@Override
			public void onTick(long remainSeconds) {
				SpannableStringBuilder ssb = UiUtil.highlightLuckText(UiUtil.formatCountdown((int)remainSeconds));
				Message msg = mHandler.obtainMessage();
				msg.obj = ssb;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				// 倒计时结束刷新数据
				HomeDataManager.getInstance().requestHomeData();
				// Clearing the field lets release and the next start skip stopping a finished
				// timer.
				countDown = null;
			}
		}.start();
	}
	
	/**
	 * Same pattern as startCountDown, but onTick is empty: this timer only refreshes home data
	 * when the collection window opens or closes.
	 */
	private void startOpenCountDown(long overTime){
		if(open_countDown != null){
			open_countDown.stop();
			open_countDown = null;
		}
		long init = TKApplication.getCurrentTime() / 1000;
		open_countDown = new CountdownTimer(init, overTime) {
			@Override
			public void onTick(long remainSeconds) {
				
			}
			
			@Override
			public void onFinish() {
				// 倒计时结束刷新数据
				HomeDataManager.getInstance().requestHomeData();
				open_countDown = null;
			}
		}.start();
	}
	
	public void release(){
		if(countDown != null){
			countDown.stop();
			countDown = null;
		}
		if(open_countDown != null){
			open_countDown.stop();
			open_countDown = null;
		}
		HomeDataManager.getInstance().removeListener(this);
	}
	
}
