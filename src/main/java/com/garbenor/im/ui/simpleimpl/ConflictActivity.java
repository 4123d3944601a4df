/*
 * Shows a non-cancelable alert with the logout message. Confirming it sends LOGOUT synchronously
 * and opens the activity the navigator maps to 21 with FLAG_ACTIVITY_CLEAR_TOP, if one is mapped.
 * It then finishes this activity.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.framework.core.EventCodes;
import com.framework.core.EventManager;
import com.garbenor.im.ui.ImNavigator;
import com.garbenor.library.R;

public class ConflictActivity extends Activity implements DialogInterface.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(1);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
			// Because the dialog is not cancelable, back presses do not dismiss it, so leaving
			// goes through the OK button and onClick.
			builder.setMessage(R.string.dialogmessage_logout)
					.setCancelable(false)
					.setTitle("")
					.setIcon(R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, this);
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The event is sent synchronously, so its listeners have run before the next screen
		// starts.
		EventManager.getInstance().sendEventSync(EventCodes.LOGOUT);
		Class<?> clazz = ImNavigator.getActivityClass(21);
		if(clazz != null){
			try{
				Intent intent = new Intent(this,clazz);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// This runs even when no class is mapped or the launch throws.
		finish();
	}

	
	
}
