/*
 * Shows device images, newest modified first, in a three-column grid and lets the user toggle a
 * selection that can be capped, starting from paths the caller passed in. onCreate queries the
 * media store on a worker thread and posts the result to the main handler. There,
 * PictureAdapter.replaceAll merges in the earlier picks and marks them selected. The title-right
 * button returns the selected paths, while back returns the paths as they came in.
 */
package com.rensatro.took.friendcircle.topic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.rensatro.took.R;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.NamedItem;
import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TopicChoosePictureActivity extends BaseVirticalWaveGridViewActicity
		implements AdapterView.OnItemClickListener {

	protected GridView gridView;
	protected PictureAdapter adapter;

	protected int maxChooseCount;
	
	ArrayList<String> pickedPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value of -1, also used when the extra is missing, means no limit when onItemClick
		// checks it.
		maxChooseCount = getIntent().getIntExtra("maxchoosecount", -1);
		// These earlier picks are merged into the grid once loading finishes and are returned
		// unchanged if the user backs out.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("piaturePathList");
		if (paths != null) {
			pickedPaths = paths;
		}
		addTextButtonInTitleRight(R.string.complete);
		int spacing = CommonUtils.dipToPixel(this, 6);
		int padding = CommonUtils.dipToPixel(this, 6);
		gridView = getGridView();
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(spacing);
		gridView.setVerticalSpacing(spacing);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setCacheColorHint(0x0);
		// The transparent selector and cache hint hide the pressed highlight; selection is shown
		// by the ivChoose mark instead.
		gridView.setSelector(new ColorDrawable(0x0));
		adapter = new PictureAdapter();
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
		showProgressDialog();
		new Thread() {
			public void run() {
				Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME },
						null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				final List<NamedItem> result;
				// Each row becomes a NamedItem built from the file path, with the display name set
				// afterwards; getId is later read as that path.
				if (c != null && c.moveToFirst()) {
					result = new ArrayList<NamedItem>();
				    do{	
						NamedItem pic = new NamedItem(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
						pic.setName(c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
						result.add(pic);
					}while(c.moveToNext());
				} else {
					result = null;
				}

				AppContext.getMainHandler().post(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// With a null or empty cursor, replaceAll is skipped, so earlier picks are
						// neither shown nor marked selected.
						if (result != null) {
							adapter.replaceAll(result);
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
	protected void onInitAttribute(BaseActivity.ScreenParams params) {
		super.onInitAttribute(params);
		params.addBackButton = true;
		params.titleResId = R.string.picture;
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		// Does nothing while nothing is selected. The items come from a HashMap key set, so the
		// returned order follows hashing, not the order of taps.
		if (adapter.getSelectedCount() > 0) {
			ArrayList<NamedItem> list = new ArrayList<NamedItem>(adapter.getSelectedItems2());
			pickedPaths.clear();
			for (NamedItem imageitem : list) {
				pickedPaths.add(imageitem.getId());
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("piaturePathList", pickedPaths);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null && obj instanceof NamedItem) {
			NamedItem picture = (NamedItem) obj;
			if (adapter.isSelected(picture)) {
				adapter.deselect(picture);
			} else {
				// Example: with maxChooseCount 9 and 9 already selected, tapping an unselected
				// picture shows the limit toast; deselecting is not limited.
				if (maxChooseCount == -1
						|| adapter.getSelectedCount() < maxChooseCount) {
					adapter.select(picture);
				} else {
					toastManager.show(getString(R.string.toast_choose_pic_max_count,maxChooseCount));
				}
			}
		}
	}

	protected class PictureAdapter extends ListDataAdapter<NamedItem> {

		/**
		 * Used as a set in which each selected item maps to itself, so membership depends on
		 * NamedItem's equals and hashCode.
		 */
		public HashMap<NamedItem, NamedItem> selectedItems = new HashMap<NamedItem, NamedItem>();

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.adapter_choosepicture, null);
			}
			ImageView ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			View view = convertView.findViewById(R.id.ivChoose);
			NamedItem item = this.getItem(position);
			String path = item.getId();
			// Each image is loaded as a square one third of the screen width wide, for example 360
			// x 360 on a 1080 px screen.
			int itemWidth = AppContext.getScreenWidth() / 3;
			AppContext.loadImage(ivPic, path, itemWidth, itemWidth, 0);
			if (selectedItems.containsKey(item)) {
				view.setVisibility(View.VISIBLE);
			} else
				view.setVisibility(View.GONE);
			return convertView;
		}

		public int getSelectedCount() {
			return selectedItems.size();
		}

		public boolean isSelected(NamedItem key) {
			return selectedItems.containsKey(key);
		}
		
		public Collection<NamedItem> getSelectedItems2() {
			return selectedItems.keySet();
		}

		public void select(NamedItem key) {
			selectedItems.put(key, key);
			notifyDataSetChanged();
		}

		public void deselect(NamedItem key) {
			selectedItems.remove(key);
			notifyDataSetChanged();
		}

		// Adds the previously picked paths (marked as selected) to the loaded pictures
		@Override
		public <T extends NamedItem> void replaceAll(Collection<T> collection) {
			// A passed-in path that matches no loaded item is appended after the loaded pictures.
			// Every passed-in path is marked selected either way.
			LinkedList<NamedItem> linkList =new LinkedList<NamedItem>(collection);
			for (String path : pickedPaths) {
				NamedItem picture = new NamedItem(path,path);
				if(!collection.contains(picture)){
					linkList.add(picture);
				}
				selectedItems.put(picture, picture);
			}
			super.replaceAll(linkList);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// pickedPaths is replaced only by the complete button, so backing out hands the caller
		// back the list it passed in.
		Intent data = new Intent();
		data.putStringArrayListExtra("piaturePathList", pickedPaths);
		setResult(RESULT_OK, data);
	}
}
