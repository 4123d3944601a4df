/*
 * Settings for a one-to-one chat with the user named by the "user_id" intent extra. It shows that
 * user's avatar and opens their details. It asks for confirmation before pushing
 * DELETE_CHAT_RECORD for the user id. It starts a report through ReportController, registered as a
 * plugin in onCreate. A toast follows when the delete event ends.
 */
package com.rensatro.took.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.rensatro.took.ReportController;
import com.rensatro.took.activity.UserDetailsActivity;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.framework.core.BaseActivity;
import com.framework.core.EventCodes;
import com.framework.core.Request;
import com.garbenor.im.display.DisplayManager;

import net.tsz.afinal.FinalActivity;

public class ChatSettingActivity extends ISkinCompatActivity {
    @net.tsz.afinal.a.a.c(a = R.id.chat_setting_user, c = "onClick")
    private View userView;
    @net.tsz.afinal.a.a.c(a = R.id.chat_setting_user_avatar)
    private ImageView avatarView;
    @net.tsz.afinal.a.a.c(a = R.id.chat_setting_clear_chat_record, c = "onClick")
    private View clearChatView;
    @net.tsz.afinal.a.a.c(a = R.id.chat_setting_report, c = "onClick")
    private View reportView;

    private String userId;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.titleResId = R.string.chat_setting;
        config.layoutId = R.layout.activity_chat_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.a(this);

        Intent intent = getIntent();
        // No check is made here; a missing extra leaves userId null and it is passed on as is.
        this.userId = intent.getStringExtra("user_id");

        DisplayManager dm = DisplayManager.getInstance();
        // DisplayManager is given the user id to fill the avatar view.
        dm.displayImage(avatarView, userId);

        registerPlugin(new ReportController());
    }

    public void onClick(View view) {
        if (view == userView) {
            Intent intent = new Intent(this, UserDetailsActivity.class);
            // Same "ID" and IS_FROM_FRIEND_LIST extras the friend screens in this package send to
            // UserDetailsActivity.
            intent.putExtra("ID", userId);
            intent.putExtra("IS_FROM_FRIEND_LIST", true);
            this.startActivity(intent);
        } else if (view == clearChatView) {
            showClearChatDialog();
        } else if (view == reportView) {
            // Passes the fixed string "1" and the user id.
            ReportController.broadcastReport(this, "1", userId);
        }
    }

    private void showClearChatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_chat_record);
        builder.setMessage(R.string.clear_chat_record_msg);
        // Only the positive button deletes; the negative button has a null listener and takes no
        // action.
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pushEvent(EventCodes.DELETE_CHAT_RECORD, userId);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onEventRunEnd(Request request) {
        super.onEventRunEnd(request);
        // The toast is shown whenever the event ends; isSuccess is not checked.
        if (request.getNumericCode() == EventCodes.DELETE_CHAT_RECORD) {
            toastManager.show(R.string.clear_chat_record_toast);
        }
    }
}
