package com.rensatro.took.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.rensatro.took.R;
import com.rensatro.took.util.ShareInfoFactory;

/**
 * Bottom action sheet of share targets. Each button reports a fixed numeric code to the callback,
 * and the sheet always closes after a tap.
 */
public class ShareActionSheetDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected ShareInfoFactory.ShareCallback listener;

    public ShareActionSheetDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_action_sheet);
        initViews();
    }

    public ShareActionSheetDialog setListener(ShareInfoFactory.ShareCallback listener) {
        this.listener = listener;
        return this;
    }

    private void initViews() {
        findViewById(R.id.tv_share_weibo).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat_circle).setOnClickListener(this);
        findViewById(R.id.tv_copy_url).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_share_friend).setOnClickListener(this);
        findViewById(R.id.tv_share_friendcircle).setOnClickListener(this);

        // A tap outside the sheet dismisses it without reaching the listener.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomDialogAnimation);// 添加动画
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet fills the screen width and is
        // only as tall as its content.
        dialogWindow.setLayout(-1, -2);
    }
    @Override
    public void onClick(View view) {
        // With no listener set, every button, share targets included, only closes the sheet.
        if (listener == null) {
            dismiss();
            return;
        }
        // Codes: 0 friendcircle, 1 friend, 2 wechat circle, 3 wechat, 4 qq, 5 qzone, 6 weibo, 7
        // copy url. The receiver of onResult2 must use the same numbering. Cancel sends nothing.
        switch (view.getId()){
            case R.id.tv_share_weibo:
                listener.onResult2(6);
                break;
            case R.id.tv_share_qq:
                listener.onResult2(4);
                break;
            case R.id.tv_share_qzone:
                listener.onResult2(5);
                break;
            case R.id.tv_share_wechat:
                listener.onResult2(3);
                break;
            case R.id.tv_share_wechat_circle:
                listener.onResult2(2);
                break;
            case R.id.tv_share_friend:
                listener.onResult2(1);
                break;
            case R.id.tv_share_friendcircle:
                listener.onResult2(0);
                break;
            case R.id.tv_copy_url:
                listener.onResult2(7);
                break;
            case R.id.tv_cancel:

                break;
        }
        // Reached by every branch, including cancel and unknown ids.
        dismiss();
    }
}
