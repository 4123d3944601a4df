/*
 * Grid screen for picking images on the device. A background thread queries the media store for
 * each image's file path and display name, newest modified first. It then posts the list to the
 * main thread, which fills the adapter and closes the progress dialog. Taps toggle an item's
 * selection, limited by the maxchoosecount extra that launchForResult sets. The title's right
 * button returns the chosen items under the pics extra with RESULT_OK.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.NamedItem;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.core.image.FixedSizeImageViewAware;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChoosePictureActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	protected GridView gridView;
	protected ChoosePictureAdapter adapter;
	protected int maxChooseCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		useDefaultTitle = false;
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which onItemClick treats as no limit.
		maxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		addTextButtonInTitleRight(R.string.complete);
		gridView = (GridView)findViewById(R.id.gv);
		
		adapter = new ChoosePictureAdapter();
		// Only a limit of exactly 1 switches the adapter to single choice. Other limits are
		// enforced in onItemClick.
		if(maxChooseCount == 1){
			adapter.enableSingleChoice();
		}
		gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        
        showProgressDialog();
        // Load the device images off the main thread, newest first
        new Thread(){
        	public void run() {
        		List<NamedItem> result = null;
        		Cursor cursor = managedQuery(
    		            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    		            new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
    		            MediaStore.Images.Media.DATE_MODIFIED + " desc");
    			if(cursor != null){
    				if(cursor.moveToFirst()){
    					result = new ArrayList<NamedItem>();
    					do{
    						// The file path becomes the item's id, which getView later passes to
    						// the image loader as the image address.
    						NamedItem item = new NamedItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
    						item.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
    						result.add(item);
    					}while(cursor.moveToNext());
    				}
    			}
    			// A final copy is needed for the anonymous Runnable. The result stays null when
    			// the cursor is null or has no rows, and then the adapter keeps its current
    			// contents.
    			final List<NamedItem> fresult = result;
    			// Adapter updates and dismissing the dialog must happen on the main thread, so
    			// they are posted to the main handler.
    			AppContext.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						if(fresult != null){
							adapter.replaceAll(fresult);
						}
					}
				});
        	};
        }.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams attribute) {
		super.onInitAttribute(attribute);
		attribute.fullscreen = true;
		attribute.layoutId = R.layout.xlibrary_activity_choosepicture;
		attribute.titleResId = R.string.picture;
	}

	public static void launchForResult(Activity activity,int maxCount,int requestCode){
		Intent intent = new Intent(activity,ChoosePictureActivity.class);
		intent.putExtra("maxchoosecount", maxCount);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		Collection<NamedItem> clist = adapter.getSelectedItems();
		// With nothing selected, the tap is ignored and the screen stays open.
		if(clist != null && clist.size() > 0){
			Intent intent = new Intent();
			intent.putExtra("pics", new ArrayList<NamedItem>(clist));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null && item instanceof NamedItem){
			NamedItem imgItem = (NamedItem)item;
			if(adapter.isSelected(imgItem)){
				adapter.removeSelection(imgItem);
			}else{
				// Example: with a limit of 3 and 3 items already chosen, a fourth tap shows the
				// max-count toast instead of selecting. Deselecting is never blocked.
				if(maxChooseCount == -1 || adapter.getSelectedItems().size() < maxChooseCount){
					adapter.addSelection(imgItem);
				}else{
					toastManager.show(getString(R.string.toast_choose_pic_max_count, maxChooseCount));
				}
			}
		}
	}
	
	protected static class ChoosePictureAdapter extends ListDataAdapter<NamedItem>{
	
		 /**
		  * Images are cached in memory only, downsampled by powers of two and decoded as RGB_565,
		  * which uses two bytes per pixel, to keep the grid's memory use low.
		  */
		 protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
         .displayer(new SimpleBitmapDisplayer())
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.xlibrary_adapter_choosepicture, null);
			}
			ImageView ivPic = (ImageView)convertView.findViewById(R.id.ivPic);
			View ivChoose = convertView.findViewById(R.id.ivChoose);
			NamedItem item = getItem(position);
			String imageurl = item.getId();
			// Each cell requests a square image one third of the screen width on a side, for
			// example 360x360 on a 1080-pixel-wide screen.
			AppContext.getImageLoader().displayImage(imageurl
					, new FixedSizeImageViewAware(ivPic, AppContext.getScreenWidth()/3, AppContext.getScreenWidth()/3)
					, displayOptions, null);
			// Visibility is set in both branches because a recycled view still shows the previous
			// item's check mark.
			if(isSelected(item)){
				ivChoose.setVisibility(View.VISIBLE);
			}else{
				ivChoose.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
}
