/*
 * Lets the user record a video with the camera or choose one from content, then reports its file
 * path and duration to a VideoCallback. In mode 0, launch shows a two-entry menu, and each entry
 * starts an activity with its own request code. handleResult resolves what comes back: a capture
 * with no uri takes the newest video in the media store. A content uri is queried for its path and
 * duration, and any other data string is treated as a file path whose duration is looked up,
 * defaulting to 0.
 */
package com.garbenor.common.picker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.garbenor.common.menu.AlertDialogFactory;
import com.garbenor.common.menu.MenuDialog;
import com.garbenor.common.menu.MenuItem2;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.List;

public class VideoPicker extends BasePicker<VideoPicker.VideoCallback>{
	
	public interface VideoCallback extends PickerCallback{
		public void onVideoPicked(Activity activity,String videoPath,long videoDuration);
	}
	
	/**
	 * Ids given to the menu items; the click listener goes by list position instead.
	 */
	protected final int shootOption = 1;
	protected final int albumOption = 2;
	
	/**
	 * Only 0 shows the chooser in launch; other values start nothing.
	 */
	protected int mode;
	protected CharSequence title;
	
	protected int captureRequestCode;

	public VideoPicker(int requestCode) {
		super(requestCode);
		
		// Example: requestCode 5 gives a capture code of 10, so isRequestCode accepts both 5 and
		// 10.
		captureRequestCode = requestCode*2;
	}
	
	public VideoPicker setMode(int mode) {
		this.mode = mode;
		return this;
	}
	
	public VideoPicker setTitle(CharSequence title) {
		this.title = title;
		return this;
	}
	
	@Override
	public boolean isRequestCode(int requestCode) {
		return super.isRequestCode(requestCode) || requestCode == captureRequestCode;
	}

	@Override
	protected void handleResult(final Activity activity,int requestCode, Intent data) {
		if(requestCode == captureRequestCode){
			if(data == null || data.getData()==null){
				// No uri returned by the camera: take the most recently added video
				Cursor c = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.DURATION}, null, null,"date_added DESC");
				// Rows are sorted by date_added descending, so the first row is the newest video;
				// with no rows nothing is delivered.
				if(c!=null&&c.moveToFirst()){
					String path = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
					long duration = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
					deliver(path, duration);
				}
				return;
			}
		}
		
		// Album results and capture results that carry a uri both end up here.
		handleIntent(data);
		
	}
	
	protected void handleIntent(Intent data){
		String path = data.getDataString();
		// Any data string containing "content" goes through a cursor on the uri; exceptions there
		// are printed and nothing is delivered.
		if(path.contains("content")){
			try {
				Uri uri=data.getData();
				Cursor cursor=activity.managedQuery(uri, null, null, null, null);
				if(cursor != null  && cursor.moveToFirst()){
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
					long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
					deliver(path, duration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else{
			Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Video.VideoColumns.DURATION}, 
					MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
			// Stays 0 when no media row matches the path, and the path is still delivered.
			long duration = 0;
			if (cursor != null && cursor.moveToFirst()) {
				duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
			}
			deliver(path, duration);
		}
	}

	@Override
	protected void launch(Activity activity) {
		if(mode==0){
			Context context = this.activity;
			List<MenuItem2> list = new ArrayList<MenuItem2>();
			list.add(new MenuItem2(shootOption, R.string.shoot_video));
			list.add(new MenuItem2(albumOption, R.string.choose_from_albums));
			MenuDialog.getInstance().show2(context, list,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the list position, so 0 is the shoot entry and 1 the album
							// entry, in the order they were added.
							if(which == 0){
								capture(VideoPicker.this.activity);
							}else if(which == 1){
								pickFromAlbum(VideoPicker.this.activity);
							}
						}
					}, new AlertDialogFactory(title));
		}
			
	}
	
	/**
	 * With no callback set, the result is silently dropped.
	 */
	protected void deliver(String path,long duration){
		if(callback != null){
			callback.onVideoPicked(activity, path, duration);
		}
	}
	
	public void capture(Activity activity) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 0 asks the camera for low-quality video.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The capture code lets handleResult tell camera results from album results.
			activity.startActivityForResult(intent, captureRequestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void pickFromAlbum(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			// The base request code, so handleResult passes this result straight to handleIntent.
			activity.startActivityForResult(intent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
