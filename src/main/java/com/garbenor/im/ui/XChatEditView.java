/*
 * Runs a chat input bar made of a text box, a hold-to-talk button and two collapsible panels, the
 * expression panel and the extension grid, both registered as items of the base view. Clicks
 * switch between text and voice mode and open or close the panels. The send button hands the text
 * to the OnEditListener and empties the box. Holding the talk button records to an AMR file in the
 * cache directory; releasing sends it if it lasted at least a second, while a cancel or release()
 * drops it. Text changes keep the send and add buttons swapped.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.audio.RecordManager;
import com.garbenor.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a chat screen: text with a send button, press-to-talk voice recording, an
 * expression panel and a "more" panel of ChatExtensions. What the user does goes to its
 * OnEditListener.
 */
public class XChatEditView extends BaseEditView implements View.OnClickListener, View.OnTouchListener,
		TextWatcher, AdapterView.OnItemClickListener {

	public interface OnEditListener {
		/** Whether recording may start now. */
		public boolean onStartRecord();

		public void onRecordResult(boolean success);

		public void onSendText(CharSequence text);

		public void onSendVoice(String path);

		public void onExtensionItemClicked(ChatExtension extension);

		/** Whether expression text may be handed to insertText instead of being typed in. */
		public default boolean canInsert() {
			return false;
		}

		public default void insertText(CharSequence text) {
		}
	}

	/** Shows the send button while there is text to send and the add button otherwise. */
	public static class SendButtonSwitcher {
		private final View sendButton;
		private final View addButton;

		public SendButtonSwitcher(View sendButton, View addButton) {
			this.sendButton = sendButton;
			this.addButton = addButton;
		}

		void update(boolean hasText) {
			sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
			addButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Recordings shorter than this are deleted instead of sent, so a 900 ms press ends with
	 * onRecordResult(false).
	 */
	private static final long MIN_RECORD_MILLIS = 1000;

	protected ImageView voiceSwitchButton;
	protected View textInputLayout;
	protected View pressTalkButton;
	protected View expressionButton;
	protected View expressionView;
	protected View moreView;
	protected View sendButton;
	protected View addButton;
	protected boolean expressionEnabled;
	/**
	 * True while the text box rather than the talk button is shown; switchInputMode and
	 * switchToExpressionInput set it.
	 */
	protected boolean inTextMode = true;

	private OnEditListener onEditListener;
	private SendButtonSwitcher sendButtonSwitcher;
	private final List<ChatExtension> extensions = new ArrayList<ChatExtension>();
	private final ExtensionAdapter extensionAdapter = new ExtensionAdapter();
	/**
	 * This is set only when RecordManager reports a successful start, and stopRecording returns at
	 * once while it is false.
	 */
	private boolean recording;
	private File recordFile;
	private long recordStart;

	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflated layout must be added before the findViewById calls below, which look up its
		// ids.
		addView(onCreateEditView());
		voiceSwitchButton = (ImageView) findViewById(R.id.btnVoiceSwitch);
		textInputLayout = findViewById(R.id.layoutTextInput);
		editText = (EditText) findViewById(R.id.etInput);
		expressionButton = findViewById(R.id.btnExpression);
		pressTalkButton = findViewById(R.id.btnPressTalk);
		sendButton = findViewById(R.id.btnSend);
		addButton = findViewById(R.id.btnAdd);
		expressionView = findViewById(R.id.viewExpression);
		moreView = findViewById(R.id.viewMore);

		voiceSwitchButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		editText.setOnClickListener(this);
		editText.addTextChangedListener(this);
		pressTalkButton.setOnTouchListener(this);

		// The viewMore view of the layout must be a GridView for this cast to work.
		GridView grid = (GridView) moreView;
		grid.setAdapter(extensionAdapter);
		grid.setOnItemClickListener(this);
		// addPanel makes the panel visible for the base view, then registers it and collapses it
		// without animation.
		addPanel(moreView);

		ExpressionProvider provider = createExpressionProvider();
		ViewGroup expressionPanel = (ViewGroup) expressionView;
		// attach reads editText, so it must come after the lookups above.
		provider.attach(this);
		View top = provider.createTopView(context);
		if (top != null) {
			expressionPanel.addView(top);
		}
		if (provider.isContentEnabled()) {
			expressionPanel.addView(provider.createContentView(context));
		}
		expressionEnabled = true;
		addPanel(expressionView);

		// The switcher is set last, and setSendButtonSwitcher shows the button that matches the
		// current text at once.
		setSendButtonSwitcher(new SendButtonSwitcher(sendButton, addButton));
	}

	/** The bar's layout: view_chat_edit, with the ids looked up in the constructor. */
	protected View onCreateEditView() {
		return LayoutInflater.from(getContext()).inflate(R.layout.view_chat_edit, null);
	}

	protected ExpressionProvider createExpressionProvider() {
		return new EditViewQQExpressionProvider();
	}

	private void addPanel(View panel) {
		panel.setVisibility(View.VISIBLE);
		addItem(panel);
		findItem(panel).collapse(false);
	}

	public void setSendButtonSwitcher(SendButtonSwitcher switcher) {
		sendButtonSwitcher = switcher;
		// With empty text this shows the add button and hides send straight away.
		switcher.update(editText.length() > 0);
	}

	public void setOnEditListener(OnEditListener listener) {
		onEditListener = listener;
	}

	public OnEditListener getOnEditListener() {
		return onEditListener;
	}

	public EditText getEditText() {
		return editText;
	}

	// "more" panel

	public void setExtensions(List<ChatExtension> list) {
		// Clearing first makes the given list replace the panel's items rather than extend them;
		// each addExtension then notifies again.
		extensions.clear();
		extensionAdapter.notifyDataSetChanged();
		for (ChatExtension ext : list) {
			addExtension(ext);
		}
	}

	public void addExtension(ChatExtension extension) {
		extensions.add(extension);
		// Extensions are attached only when the view lives in a ChatActivity; in any other context
		// attachTo is skipped.
		if (getContext() instanceof ChatActivity) {
			extension.attachTo((ChatActivity) getContext());
		}
		extensionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onEditListener != null) {
			// position indexes the extensions list, which the grid shows in the same order.
			onEditListener.onExtensionItemClicked(extensions.get(position));
		}
	}

	private class ExtensionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return extensions.size();
		}

		@Override
		public Object getItem(int position) {
			return extensions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are centered TextViews with the icon above the name, reused when the grid
			// passes one back.
			TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
			ChatExtension ext = extensions.get(position);
			tv.setGravity(Gravity.CENTER);
			tv.setText(ext.getName());
			tv.setCompoundDrawablesWithIntrinsicBounds(0, ext.getIcon(), 0, 0);
			return tv;
		}
	}

	// modes and panels

	@Override
	public void onClick(View v) {
		if (v == voiceSwitchButton) {
			switchInputMode(!inTextMode);
		} else if (v == expressionButton) {
			// On an open panel, the expression button closes it and brings back the keyboard; on a
			// closed panel it opens the panel in text mode.
			if (isItemExpanded(expressionView)) {
				hidePullUpView(expressionView, true);
				showInputMethod();
			} else {
				switchToExpressionInput();
			}
		} else if (v == addButton) {
			if (isItemExpanded(moreView)) {
				hidePullUpView(moreView, true);
			} else {
				showPullUpView(moreView);
			}
		} else if (v == sendButton) {
			CharSequence text = editText.getText();
			if (!TextUtils.isEmpty(text) && onEditListener != null) {
				onEditListener.onSendText(text.toString());
				// The listener gets a String copy before the box is cleared, and clearing fires
				// afterTextChanged, which swaps back to the add button.
				editText.setText("");
			}
		} else if (v == editText) {
			// A tap on the text box collapses the panels without animation before the keyboard is
			// raised.
			setItemsCollapsed(false);
			showInputMethod();
		}
	}

	/** keyboard true: type text; false: press to talk. */
	public void switchInputMode(boolean keyboard) {
		inTextMode = keyboard;
		if (keyboard) {
			switchToTextInput(true);
		} else {
			switchToVoiceInput();
		}
	}

	public void switchToTextInput(boolean show) {
		textInputLayout.setVisibility(View.VISIBLE);
		pressTalkButton.setVisibility(View.GONE);
		if (show) {
			showInputMethod();
		}
		// The expression button is shown again only when an expression panel was set up in the
		// constructor.
		if (expressionEnabled) {
			expressionButton.setVisibility(View.VISIBLE);
		}
	}

	public void switchToVoiceInput() {
		textInputLayout.setVisibility(View.GONE);
		pressTalkButton.setVisibility(View.VISIBLE);
		// Voice mode closes both panels and the keyboard, leaving only the talk button.
		hidePullUpView(expressionView, true);
		hidePullUpView(moreView, true);
		hideInputMethod();
	}

	public void switchToExpressionInput() {
		// Opening expressions forces text mode, so the talk button is hidden even if voice mode
		// was on.
		inTextMode = true;
		showPullUpView(expressionView);
		textInputLayout.setVisibility(View.VISIBLE);
		pressTalkButton.setVisibility(View.GONE);
	}

	public void showPullUpView(View view) {
		toggleItem(view);
	}

	/** animate false closes the panel at once. */
	public void hidePullUpView(View view, boolean animate) {
		EditPanelItem item = findItem(view);
		// Views never passed to addPanel have no item and are ignored.
		if (item != null) {
			item.collapse(animate);
		}
	}

	public void showInputMethod() {
		focusInput();
	}

	public void hideInputMethod() {
		hideKeyboard();
	}

	/** Closes the keyboard and the panels. */
	public void hideInput(boolean animate) {
		hideKeyboard();
		setItemsCollapsed(animate);
	}

	/** Closes the panels after something was sent from them. */
	public void resetInput(boolean animate) {
		setItemsCollapsed(animate);
	}

	public void release() {
		stopRecording(false);
		clearItems();
	}

	// text

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (sendButtonSwitcher != null) {
			sendButtonSwitcher.update(s.length() > 0);
		}
	}

	// voice

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only when a listener exists and allows it; the press is still
			// consumed (true) either way.
			if (onEditListener != null && onEditListener.onStartRecord()) {
				v.setPressed(true);
				startRecording();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Up always asks to stop; stopRecording ignores it when no recording started.
			v.setPressed(false);
			stopRecording(true);
			return true;
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			// Cancel drops the file and reports no result to the listener.
			stopRecording(false);
			return true;
		default:
			return true;
		}
	}

	private void startRecording() {
		// Each file is named by its start time in milliseconds inside the cache directory.
		recordFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		recording = RecordManager.getInstance(getContext()).startRecord(recordFile.getPath());
		// recordStart is taken after startRecord returns, so the recorder's start-up time is not
		// counted toward the one-second minimum.
		recordStart = System.currentTimeMillis();
		if (!recording) {
			// A failed start is reported at once; recording stays false, so the later up event
			// does nothing.
			onEditListener.onRecordResult(false);
		}
	}

	/** send: hand the recording to the listener if it lasted long enough; otherwise drop it. */
	private void stopRecording(boolean send) {
		if (!recording) {
			return;
		}
		recording = false;
		// ok needs both a clean stop and a length of at least MIN_RECORD_MILLIS: stopped at 1500
		// ms the file is sent, while at 800 ms it is deleted and onRecordResult(false) follows.
		boolean ok = RecordManager.getInstance(getContext()).stopRecord()
				&& System.currentTimeMillis() - recordStart >= MIN_RECORD_MILLIS;
		if (send && ok) {
			onEditListener.onSendVoice(recordFile.getPath());
		} else {
			recordFile.delete();
		}
		// Only a release reports a result; a cancel or release() deletes the file without a
		// report.
		if (send) {
			onEditListener.onRecordResult(ok);
		}
	}
}
