/*
 * Handles MiPush callbacks. A successful register result forwards its first command argument to
 * PushManager as the token. A tapped notification's content is parsed by PushMessageHelper and its
 * intent is started directly, without posting a notification. Notification arrival is only logged,
 * and pass-through messages are not handled.
 */
package com.rensatro.took.push;

import android.content.Context;
import android.text.TextUtils;

import com.rensatro.took.TKApplication;
import com.rensatro.took.model.PushMsgObj;
import com.framework.core.AppContext;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {
        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();
        // A missing or short argument list gives null instead of an index exception, so a register
        // result without arguments posts a null token.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // The token is posted only for a "register" command with result code 0; any other command
        // or code is ignored.
        if ("register".equals(command)
                && cmdMessage.getResultCode() == 0L) {
            AppContext.getLogger().info("set push token----token = " + cmdArg1);
            PushManager.getInstance().postToken(cmdArg1, "0");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String data = message.getContent();
        if (!TextUtils.isEmpty(data)) {
            PushMsgObj msgObj = PushMessageHelper.parseMessage(TKApplication.getApplication(), data);
            if (msgObj != null) {
                // This start from the application context works because newPushObjWithExtras adds
                // FLAG_ACTIVITY_NEW_TASK. A payload that parses to null opens nothing.
                TKApplication.getApplication().startActivity(msgObj.msgIntent);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        AppContext.getLogger().info("push msg content: " + message.getContent());
    }

}
