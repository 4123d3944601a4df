/*
 * Shows a single non-cancelable alert reporting a failed login. onCreate requests dialog 1,
 * onCreateDialog builds it, and the button's onClick logs out and opens the navigator's activity
 * for code 23.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.library.R;

	public class LoginPwdErrorActivity extends Activity implements
			DialogInterface.OnClickListener {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			showDialog(1);
		}
		
		@Override
		protected Dialog onCreateDialog(int id) {
			if(id == 1){
				Intent intent = getIntent();
				// A missing intent or "pwderror" extra counts as false, which selects the generic
				// login-failure message.
				boolean pwderror = intent == null?false:intent.getBooleanExtra("pwderror", false);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(pwderror?R.string.dialogmessage_pwd_error:R.string.dialogmessage_login_failure)
						.setCancelable(false).setTitle("").setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok, this);
				return builder.create();
			}
			return super.onCreateDialog(id);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Logout is sent synchronously before navigating. CLEAR_TOP drops activities above the
			// target screen if it is already in the task. This activity finishes even when no
			// class is registered or the launch throws.
			EventManager.getInstance().sendEventSync(EventCodes.LOGOUT, new Object[0]);
			Class<?> cls = ImNavigator.getActivityClass(23);
			if(cls != null){
				try {
					Intent it = new Intent(this, cls);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			finish();
		}
	}
