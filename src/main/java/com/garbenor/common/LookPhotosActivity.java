/*
 * Fills photoPaths from the intent extras, then pages through them in a ViewPager whose pages are
 * zoomable PhotoViews loaded through ImageLoader. Each page's view is also the object the pager
 * keys it by. createYesNoDialog gives subclasses a confirmation dialog.
 */
package com.garbenor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.framework.core.BaseActivity;
import com.garbenor.library.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows pictures full screen, one a page, zoomable: the "pics" list extra (or the single "pic"),
 * opened at "pic". The title's right button is for subclasses.
 */
public class LookPhotosActivity extends BaseActivity {

	protected View titleLayout;
	protected View rightButton;
	protected ViewPager viewPager;
	protected List<String> photoPaths = new ArrayList<String>();
	protected String initialPath;

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams param) {
		param.layoutId = R.layout.activity_look_picture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialPath = getIntent().getStringExtra("pic");
		List<String> pics = getIntent().getStringArrayListExtra("pics");
		// A "pics" list wins; "pic" alone gives one page, and with neither the pager has no pages.
		if (pics != null) {
			photoPaths.addAll(pics);
		} else if (initialPath != null) {
			photoPaths.add(initialPath);
		}
		titleLayout = titleBar;
		rightButton = addTextButtonInTitleRight(android.R.string.ok);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photoPaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(container.getContext());
				String path = photoPaths.get(position);
				ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, view);
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem returned, so the container holds only
				// pages the pager keeps.
				container.removeView((View) object);
			}
		});
		// indexOf gives -1 when "pic" is absent or not in the list, and max turns that into the
		// first page.
		viewPager.setCurrentItem(Math.max(0, photoPaths.indexOf(initialPath)));
	}

	/**
	 * A yes/no dialog; the listener gets DialogInterface.BUTTON_POSITIVE for yes.
	 */
	protected Dialog createYesNoDialog(int messageResId, DialogInterface.OnClickListener listener) {
		// Both buttons get the same listener, which tells them apart by its which argument
		// (BUTTON_NEGATIVE for cancel).
		return new AlertDialog.Builder(this).setMessage(messageResId)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).create();
	}
}
