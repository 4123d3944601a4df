/*
 * A chat input bar built on XChatEditView. It switches among the text, voice and expression panels
 * and reports panel changes to an optional SwitchListener. The edit layout comes from
 * onCreateEditView, and the send and add buttons are wired to one SendButtonSwitcher. The value
 * passed to the listener is true when a pull-up panel is shown, and false when one is hidden or
 * the input mode switches.
 */
package com.rensatro.took.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.rensatro.took.R;
import com.garbenor.im.ui.ExpressionProvider;
import com.garbenor.im.ui.XChatEditView;

/**
 * 聊天窗口的输入框视图
 */
public class TKChatEditView extends XChatEditView{

	private SwitchListener toggleListener;

	public TKChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindViews();
	}

	protected void bindViews() {
		setSendButtonSwitcher(new XChatEditView.SendButtonSwitcher(findViewById(R.id.btnSend), findViewById(R.id.btnAdd)));
	}

	@Override
	protected ExpressionProvider createExpressionProvider() {
		return new TKEditViewExpressionProvider();
	}

	@Override
	protected View onCreateEditView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.view_chat_edit, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnAdd) {
			// After the base click handling, tapping add restores the text layout without opening
			// the keyboard.
			switchToTextInput(false);
		}
	}

	@Override
	public void switchToTextInput(boolean show) {
		voiceSwitchButton.setImageResource(R.mipmap.icon_voice);
		textInputLayout.setVisibility(View.VISIBLE);
		if(show){
			// The text layout becomes visible in every case, but the keyboard opens only when show
			// is true.
			showInputMethod();
		}
		pressTalkButton.setVisibility(View.GONE);
		if(expressionEnabled && expressionButton != null){
			expressionButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void switchToVoiceInput() {
		voiceSwitchButton.setImageResource(R.mipmap.icon_keyboard);
		textInputLayout.setVisibility(View.GONE);
		pressTalkButton.setVisibility(View.VISIBLE);
		// Both panels and the keyboard are hidden, leaving only press-to-talk. Each hide also
		// notifies the listener with false.
		hidePullUpView(expressionView, true);
		hidePullUpView(moreView, true);
		hideInputMethod();
		if(expressionEnabled && expressionButton != null){
			expressionButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void switchToExpressionInput() {
		// -1 means there is no selection to restore. The cursor range is saved only when already
		// in text mode, and it is reapplied after focus is requested.
		int iStart = -1;
        int iEnd = -1;
        if (inTextMode) {
            iStart = editText.getSelectionStart();
            iEnd = editText.getSelectionEnd();
        }
        inTextMode = true;
        showPullUpView(expressionView);
        voiceSwitchButton.setImageResource(R.mipmap.icon_voice);
		textInputLayout.setVisibility(View.VISIBLE);
		pressTalkButton.setVisibility(View.GONE);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
        if (iStart != -1) {
            editText.setSelection(iStart, iEnd);
        }
	}
	
	public void setAllViewEnabled(boolean enable){
		pressTalkButton.setEnabled(enable);
		editText.setEnabled(enable);
		expressionButton.setEnabled(enable);
		voiceSwitchButton.setEnabled(enable);
		sendButton.setEnabled(enable);
		addButton.setEnabled(enable);
	}
	
	public void setToggleListener(SwitchListener toggleListener) {
		this.toggleListener = toggleListener;
	}
	
	protected void notifyToggle(boolean isVoice){
		if(toggleListener != null){
			// Does nothing when no listener is set.
			toggleListener.onToggle(isVoice);
		}
	}
	
	@Override
	public void switchInputMode(boolean keyboard) {
		super.switchInputMode(keyboard);
		notifyToggle(false);
	}
	
	@Override
	public void hidePullUpView(View view,boolean self) {
		super.hidePullUpView(view, self);
		notifyToggle(false);
	}
	
	@Override
	public void showPullUpView(View view) {
		super.showPullUpView(view);
		notifyToggle(true);
	}

	public interface SwitchListener {

		/**
		 * 输入方式切换时回调
		 */
		void onToggle(boolean isVoice);
	}
}
