/*
 * Photo viewer that relabels the title's right button as delete and returns the caller's path
 * list, read from the "pics" extra, with any deletion applied. Deleting asks for confirmation,
 * removes the current page's entry, and closes with RESULT_OK. Going back also closes with
 * RESULT_OK and the list.
 */
package com.rensatro.took.friendcircle.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

public class LookAndDeletePhotosActivity extends LookPhotosActivity{
	
	private ArrayList<String> picturePaths = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces the empty initial list with the caller's list.
		picturePaths = (ArrayList<String>) getIntent().getSerializableExtra("pics");
		super.onCreate(savedInstanceState);
		((TextView)rightButton).setText(R.string.delete);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Uses the parent's photoPaths at the current pager index; an empty path there opens no
		// dialog.
		if (!TextUtils.isEmpty(photoPaths.get(viewPager.getCurrentItem()))) {
			confirmDeletePhoto();
		}
	}

	private void confirmDeletePhoto() {
		createYesNoDialog(R.string.is_delete, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					int currentItem = viewPager.getCurrentItem();
					// The index comes from the pager, so picturePaths must be in the same order as
					// the pages.
					picturePaths.remove(currentItem);
					
					Intent intent = new Intent();
					intent.putStringArrayListExtra("piaturePathList", picturePaths);
					setResult(RESULT_OK, intent);
					// Closing right after one removal means each visit deletes at most one photo.
					finish();
				}
			}
		}).show();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The caller receives the same key and RESULT_OK even when nothing was deleted.
		intent.putStringArrayListExtra("piaturePathList", picturePaths);
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}
}
