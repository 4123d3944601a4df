/*
 * Lets the user type a comment on one share and sends it as an add-comment event, closing the
 * screen once the event succeeds.
 */
package com.rensatro.took.friendcircle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.garbenor.core.http.HttpException;

public class PicDetailCommentActivity extends ISkinCompatActivity {
    
    private String shareId;
    
    private EditText commentInput;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextButtonInTitleRight(R.string.picdetail_send);
        readIntent();
        bindViews();
    }
    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams init) {
        super.onInitAttribute(init);
        init.hasTitle = true;
        init.titleResId = R.string.picdetail_comment;
        init.layoutId = R.layout.activity_picdetailcomment;
    }

    private void readIntent() {
        shareId = getIntent().getStringExtra("share_id");
        // A missing or empty share id fails at once, since the comment could not be sent anywhere.
        if (TextUtils.isEmpty(shareId)) {
            throw new IllegalArgumentException("share_id是必传参数，参考getBundle()方法");
        }
    }
    
    private void bindViews() {
        commentInput = (EditText) findViewById(R.id.etComment);
    }
    
    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        // Surrounding whitespace is trimmed, so a blank entry sends nothing.
        String content = commentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            // The empty second argument marks a top-level comment, which the detail screen reads
            // as having no reply target.
            pushEvent(EventIds.FRIEND_CIRCLE_ADD_COMMENT,shareId, "", content);
        }
    }
    
    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        int eventCode = request.getNumericCode();
        // The screen closes only on success; after a failure the typed text stays in the input.
        if(request.isSuccess()){
            if (eventCode == EventIds.FRIEND_CIRCLE_ADD_COMMENT) {
                finish();
            }
        }else {
            Exception e = request.getException();
            // Only HTTP failures produce a toast, showing the request's error message.
            if(e != null && e instanceof HttpException){
                toastManager.show(request.getErrorMessage());
            }
        }
    }
    
    public static Bundle createArguments(String shareId) {
        Bundle bundle = new Bundle();
        // The key must match the one readIntent reads.
        bundle.putString("share_id", shareId);
        return bundle;
    }
}
