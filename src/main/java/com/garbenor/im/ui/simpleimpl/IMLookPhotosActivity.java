/*
 * Shows a chat's photo messages in a swipeable pager. start picks the photo messages out in list
 * order, finds the tapped one by id, and passes the list and its position as intent extras.
 * onCreate reads them back and builds one zoomable page per photo as the pager asks. Each page
 * loads the local file when it exists, else the download address, with a placeholder image.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.framework.core.AppContext;
import com.garbenor.im.ChatMessage;
import com.garbenor.im.ui.ChatConfig;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through the photos of a chat, starting at the one tapped; each shows its file, or the
 * full picture from its address while the file is missing (a received photo).
 */
public class IMLookPhotosActivity extends Activity {

	public static void start(Activity activity, ChatMessage current, List<ChatMessage> messages) {
		ArrayList<ChatMessage> photos = new ArrayList<ChatMessage>();
		int index = 0;
		for (ChatMessage cm : messages) {
			if (ChatConfig.isPhotoType(cm.getType())) {
				if (cm.getId().equals(current.getId())) {
					// index counts photos only: for the messages text, photo A, text, photo B with
					// B tapped, index is 1. If the tapped id is not among them, index stays 0.
					index = photos.size();
				}
				photos.add(cm);
			}
		}
		if (photos.isEmpty()) {
			// A tapped message that is not a photo type still gets a one-page view of itself.
			photos.add(current);
		}
		Intent intent = new Intent(activity, IMLookPhotosActivity.class);
		// The ArrayList goes as a Serializable extra and is read back with getSerializableExtra in
		// onCreate.
		intent.putExtra("photos", photos);
		intent.putExtra("index", index);
		activity.startActivity(intent);
	}

	private List<ChatMessage> photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photos = (List<ChatMessage>) getIntent().getSerializableExtra("photos");
		ViewPager pager = new ViewPager(this);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ChatMessage cm = photos.get(position);
				PhotoView view = new PhotoView(container.getContext());
				AppContext.loadImage(view, cm.isFileExists() ? cm.getFilePath() : cm.getPhotoDownloadUrl(),
						R.drawable.chat_img);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This is set after the adapter, so the pager has pages to move to.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
