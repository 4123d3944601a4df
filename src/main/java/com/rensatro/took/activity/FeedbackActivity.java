/*
 * Lets the user send a free-text feedback message. The submit button in the title bar stays hidden
 * until the text box is non-empty, which onTextChanged tracks on every edit. Tapping it pushes
 * USER_FEEDBACK, with the trimmed text as "content", through the runner registered in onCreate. A
 * successful result shows a toast and closes the screen.
 */
package com.rensatro.took.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.impl.SimpleHttpRunner;

import java.util.HashMap;

public class FeedbackActivity extends ISkinCompatActivity implements TextWatcher {

	private View submitView;
	private EditText contentEdit;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		super.onInitAttribute(param);
		param.addBackButton = true;
		param.titleResId = R.string.user_feedback;
		param.layoutId = R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitView = addTextButtonInTitleRight(R.string.submit);
		// Starts hidden because the text box starts empty.
		submitView.setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.et);
		contentEdit.addTextChangedListener(this);
		eventManager.registerEventRunner(EventIds.USER_FEEDBACK, new SimpleHttpRunner("user_feedback"));
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		HashMap<String, String> params = new HashMap<>();
		// Trimming happens only here, so text of only spaces still shows the button and is sent as
		// an empty string.
		params.put("content", contentEdit.getText().toString().trim());
		pushEvent(EventIds.USER_FEEDBACK, params);
	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		if (request.getNumericCode() == EventIds.USER_FEEDBACK) {
			// On failure nothing is shown here and the screen stays open.
			if (request.isSuccess()) {
				toastManager.show(R.string.already_submitted);
				finish();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s)) {
			submitView.setVisibility(View.GONE);
		} else {
			submitView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
