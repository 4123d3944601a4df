/*
 * Screen for writing and publishing a friend-circle post in one of three modes, picked from the
 * launching intent's "type" extra: plain text, sharing an item, or posting with pictures. Picture
 * paths live in PhotoAdapter, reminder users in UserAvatarAdapter, and range and city in text
 * views. Sub-screens report back through onActivityResult, keyed by the request-code fields.
 * Publishing first sends one UPLOAD_IMAGE event per picture, gathers the results into photos in
 * onEventRunEnd, then sends a single PUBLISH_MOOD event built by submitMood. dispatchTouchEvent
 * closes the keyboard and expression panel when a touch lands outside the editor and the panel.
 */
package com.rensatro.took.friendcircle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.EventIds;
import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.friendcircle.model.FCPublishInfo;
import com.rensatro.took.friendcircle.model.FCShareData;
import com.rensatro.took.friendcircle.model.FCShareInfo;
import com.rensatro.took.friendcircle.model.FriendCirclePhoto;
import com.rensatro.took.friendcircle.topic.LookAndDeletePhotosActivity;
import com.rensatro.took.friendcircle.topic.TopicChoosePictureActivity;
import com.rensatro.took.friendcircle.view.FriendCircleExpressionPanel;
import com.rensatro.took.friendcircle.view.PhotoGridView;
import com.rensatro.took.im.activity.FriendsListActivity;
import com.rensatro.took.model.UserInfo;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.common.menu.MenuAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;
import com.framework.core.Request;
import com.framework.core.ToastUtil;
import com.garbenor.core.http.HttpException;
import com.garbenor.im.display.DisplayManager;
import com.garbenor.utils.CommonUtils;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class PublishMoodActivity extends ISkinCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		FriendCircleExpressionPanel.OnExpressionButtonClickListener {

	@net.tsz.afinal.a.a.c(a = R.id.etEmotion, c = "onClick")
	EditText contentEdit;// 正文
	@net.tsz.afinal.a.a.c(a = R.id.gvPhotos, e = "onItemClick")
	PhotoGridView photoGrid;// 正文拍照的照片
	@net.tsz.afinal.a.a.c(a = R.id.llVisualRange, c = "onClick")
	LinearLayout visualRangeLayout;// “可见范围”布局
	@net.tsz.afinal.a.a.c(a = R.id.tvRange)
	TextView rangeText;// 可见范围
	@net.tsz.afinal.a.a.c(a = R.id.llRemind, c = "onClick")
	LinearLayout remindLayout;// 提醒布局
	@net.tsz.afinal.a.a.c(a = R.id.gvRemind, e = "onItemClick")
	PhotoGridView remindGrid;// 提醒

	@net.tsz.afinal.a.a.c(a = R.id.ep)
	FriendCircleExpressionPanel expressionPanel;
	@net.tsz.afinal.a.a.c(a = R.id.llLocation, c = "onClick")
	LinearLayout locationLayout;// 定位布局
	@net.tsz.afinal.a.a.c(a = R.id.tvLocation)
	TextView locationText;// 定位
	@net.tsz.afinal.a.a.c(a = R.id.remindpeple)
	TextView remindText;

	/**
	 * Used both to hide the soft keyboard and to show it again for contentEdit.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Set by prepareTempDir. saveTempPicture copies picked pictures into it, so it must be set
	 * before any copy.
	 */
	private File tempPicDir;// 照片临时目录

	/**
	 * Filled with the server's picture and thumbnail paths as uploads succeed. It is cleared on
	 * any failed request and then sent as the post's pictures.
	 */
	private List<FriendCirclePhoto> photos;// 已上传的照片

	private PhotoAdapter photoAdapter;

	private UserAvatarAdapter userAdapter;

	/**
	 * A touch inside one of these views keeps the keyboard and expression panel open. A touch
	 * outside all of them closes both.
	 */
	private List<View> touchViews;

	private Dialog cityDialog;

	/**
	 * The four request codes tell onActivityResult which screen has returned. The photo and topic
	 * codes are handled the same way there.
	 */
	private final int rangeRequestCode = 1;

	private final int photoRequestCode = 2;

	private final int friendsRequestCode = 3;

	private final int topicRequestCode = 4;

	@net.tsz.afinal.a.a.c(a = R.id.layout_share)
	LinearLayout shareLayout;// 分享的消息布局
	@net.tsz.afinal.a.a.c(a = R.id.iv_share)
	ImageView shareImage; // 分享的图片
	@net.tsz.afinal.a.a.c(a = R.id.tv_share)
	TextView shareText;

	private int mode = 1;// 模式：1表示普通发布，2表示分享，3表示带图片发布

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.a(this);
		addTextButtonInTitleRight(R.string.publishmood_publish);
		if (getIntent().hasExtra("type")) {
			// Without a "type" extra, mode stays 1, the plain text post.
			mode = getIntent().getIntExtra("type", 1);
		}
		// setupViews creates photoAdapter, and prepareTempDir sets and empties tempPicDir. Both
		// must run before the picked pictures below are added or copied, or the copy would have no
		// target or would be deleted.
		setupViews();
		prepareTempDir();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		photos = new ArrayList<FriendCirclePhoto>();
		// 添加单张图片
		String pickedPath = getIntent().getStringExtra("key_choosedpicpath");
		if (!TextUtils.isEmpty(pickedPath)) {
			// A single picked picture is copied into the temp directory first, and it is only
			// added if the copy returned a path.
			pickedPath = saveTempPicture(pickedPath);
			if (!TextUtils.isEmpty(pickedPath)) {
				photoAdapter.addItem(pickedPath);
			}
		}
		
		// 图片多选
		ArrayList<String> pickedPathList = getIntent().getStringArrayListExtra("key_choosedpicpaths");
		// Paths from a multi-select are added to the adapter as they are, with no copy.
		if(pickedPathList != null){
			for(String path : pickedPathList){
				photoAdapter.addItem(path);
			}
		}
		
		cityDialog = createLocationDialog();
	}

	@Override
	protected void onInitAttribute(BaseActivity.ScreenParams bindingBuilder) {
		super.onInitAttribute(bindingBuilder);
		bindingBuilder.layoutId = R.layout.activity_publishmood;
		bindingBuilder.titleResId = R.string.publishmood;
		bindingBuilder.addBackButton = true;
	}

	private Dialog createLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuAdapter adapter = new MenuAdapter(this);
		// The dialog's which argument is the row position, so row 1 resets the location text and
		// icon to the placeholder city.
		adapter.addItem(new MenuItem2(0, R.string.publishmood_relocation));
		adapter.addItem(new MenuItem2(1, R.string.publishmood_location_canceled));
		adapter.addItem(new MenuItem2(2, R.string.cancel));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
				} else if (which == 1) {
					locationText.setText(R.string.publishmoode_city);
					locationText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_location, 0, 0, 0);
				}
			}
		});
		return builder.create();
	}

	private void setupViews() {
		photoAdapter = new PhotoAdapter();
		photoGrid.setAdapter(photoAdapter);

		userAdapter = new UserAvatarAdapter();
		remindGrid.setAdapter(userAdapter);

		// Links the expression panel to the editor and registers both as touch views, so touches
		// inside either keep the input open.
		expressionPanel.setInputEditText(contentEdit);
		expressionPanel.setOnExpressionButtonClickedListener(this);

		registerTouchView(contentEdit);
		registerTouchView(expressionPanel);

		expressionPanel.hide();
		contentEdit.clearFocus();

		applyModeVisibility();
	}

	// 根据显示模式设置对应试图的可见性
	private void applyModeVisibility() {
		// Mode 2 hides the picture grid and shows the shared item's text, plus its image when
		// imgUrl is not empty. Mode 1 hides both the grid and the share block, and mode 3 hides
		// only the share block. Mode 2 needs a "shareInfo" extra, which newShareArgs supplies.
		if (mode == 2) {
			photoGrid.setVisibility(View.GONE);

			FCShareInfo shareInfo = (FCShareInfo) getIntent().getSerializableExtra("shareInfo");
			if (TextUtils.isEmpty(shareInfo.imgUrl)) {
				shareImage.setVisibility(View.GONE);
			} else {
				TKApplication.loadImage(shareImage, shareInfo.imgUrl, R.drawable.ic_launcher);
			}
			shareText.setText(shareInfo.text);

		} else if (mode == 1) {
			photoGrid.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		} else if (mode == 3) {
			shareLayout.setVisibility(View.GONE);
		}
	}

	protected void registerTouchView(View view) {
		if (touchViews == null) {
			touchViews = new ArrayList<View>();
		}

		touchViews.add(view);
	}

	@Override
	public void onExpressionButtonClicked(View buttonView) {
		// The keyboard is hidden on the UI thread when an expression button is pressed, so the
		// panel and the keyboard are not shown together.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The screen closes at once only when the trimmed text is empty and no picture has been
		// added. Otherwise the user must confirm, and only the positive button finishes the
		// screen.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && !photoAdapter.hasPhotos()) {
			super.onBackPressed();
		} else {
			showYesNoDialog(R.string.publishmood_tips, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
				}
			});
		}
	}

	private void prepareTempDir() {
		// External cache is used when available, otherwise internal cache, under the same
		// "temp-pic" folder name.
		if (AppContext.isExternalStorageAvailable()) {
			tempPicDir = new File(getExternalCacheDir(), "temp-pic");
		} else {
			tempPicDir = new File(getCacheDir(), "temp-pic");
		}

		// An existing folder has each of its direct entries deleted, so pictures left from an
		// earlier session are not reused. listFiles can return null, which is checked.
		if (tempPicDir.exists()) {
			File[] files = tempPicDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					files[i].delete();
				}
			}
		} else {
			tempPicDir.mkdirs();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The loop index stops at the first registered view containing the touch. If it ran past
		// the end, the touch hit none of them, and the keyboard, panel and focus are all cleared.
		if (touchViews != null) {
			int i = 0;
			for (i = 0; i < touchViews.size(); ++i) {
				View view = touchViews.get(i);
				if (isTouchInside(view, ev)) {
					break;
				}
			}

			if (i >= touchViews.size()) {
				inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				expressionPanel.hide();
				contentEdit.clearFocus();
			}
		}

		boolean result = true;
		// A touch outside the panel while expressions are showing only swaps the expression grid
		// back to the keyboard. It returns true without passing the event on, so that tap does
		// nothing else.
		if (!isTouchInside(expressionPanel, ev)) {
			if (expressionPanel.isExpressionShown()) {
				expressionPanel.hideExpression();
				inputMethodManager.showSoftInput(contentEdit, 0);
				result = true;
			} else {
				result = super.dispatchTouchEvent(ev);
			}
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * getGlobalVisibleRect gives the visible size, and the rect is then moved to the view's
	 * on-screen origin. This lets it be compared with the event's raw screen coordinates. For
	 * example, a 100x40 view at screen (20,300) matches raw (50,320) but not (50,350).
	 */
	private boolean isTouchInside(View touchedView, MotionEvent ev) {
		Rect rect = new Rect();
		int[] locations = new int[2];
		touchedView.getGlobalVisibleRect(rect);
		touchedView.getLocationOnScreen(locations);
		rect.offsetTo(locations[0], locations[1]);

		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	@Override
	public void onClick(View view) {
		if (view == visualRangeLayout) { // 选择可见范围
			// The current range text is handed to the range picker, so it can show the present
			// choice.
			CommonUtils.launchActivityForResult(this, ChooseVisualRangeActivity.class, ChooseVisualRangeActivity.buildArguments((String) rangeText.getText()), rangeRequestCode);
		} else if (view == locationLayout) { // 定位
			String tv = locationText.getText().toString().trim();
			// The location dialog opens only when a city is shown. While the text still equals the
			// placeholder, the tap does nothing.
			if (!this.getString(R.string.publishmoode_city).equals(tv)) {
				cityDialog.show();
				return;
			}
		} else if (view == contentEdit) {
			expressionPanel.show();
		} else if (view == remindLayout || view == remindText) {
			// 跳到选人页面
			if (this.getString(R.string.publishmoode_secret).equals(rangeText.getText().toString())) {
				showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsSelectedMode", true);
			CommonUtils.launchActivityForResult(this, FriendsListActivity.class, bundle, friendsRequestCode);
		}
	}

	@Override
	protected void onImagePicked(String outputFile, String sourceFile) {
		super.onImagePicked(outputFile, sourceFile);
		// The picked output is copied into the temp directory. A failed copy returns null, and
		// nothing is added.
		outputFile = saveTempPicture(outputFile);
		if (!TextUtils.isEmpty(outputFile)) {
			((PhotoAdapter) photoGrid.getAdapter()).addItem(outputFile);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == rangeRequestCode) { //选择可见范围
				String selected = data.getStringExtra("result_status");
				if (!TextUtils.isEmpty(selected)) {
					// The range text is replaced with the returned choice. Choosing the secret
					// option while reminder users are selected shows the tip and then clears those
					// users.
					rangeText.setText(selected);
					if (selected.equals(this.getString(R.string.publishmoode_secret))) {
						if (userAdapter.hasUsers()) {
							showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							userAdapter.clearItems();
						}
					}
				}
			} else if (requestCode == photoRequestCode) { //选择图片
				// The preview-and-delete screen returns the remaining paths, which replace the
				// whole picture list.
				List<String> photos = data.getStringArrayListExtra("piaturePathList");
				photoAdapter.replaceAll(photos);
			} else if (requestCode == friendsRequestCode) { //选择提醒的人
				// The friends list returns the full selection under "USERS", which replaces the
				// current reminder users instead of adding to them.
				List<UserInfo> selectedUsers = (List<UserInfo>) data.getSerializableExtra("USERS");
				userAdapter.replaceAll(selectedUsers);
				remindText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.friend_icon_remind, 0, 0, 0);
				if (userAdapter.getCount() > 0) {
					remindText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.friend_icon_remind, 0, 0, 0);
				}
				userAdapter.notifyDataSetChanged();
			}else if(requestCode == topicRequestCode){
				// The picture chooser returns the full path list, including the paths passed in by
				// launchPictureChoose, so it replaces the current list.
				List<String> photos = data.getStringArrayListExtra("piaturePathList");
				photoAdapter.replaceAll(photos);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == photoGrid) {
			// While the add cell exists it is the last grid cell. For example, 3 pictures give a
			// count of 4, so position 3 opens the picture source dialog. Any other cell opens the
			// preview screen with that picture and the full list.
			if (photoAdapter.hasAddButton() && position == photoGrid.getCount() - 1) {
				showPictureChooseDialog(true, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("pic", photoAdapter.getItem(position));
				bundle.putStringArrayList("pics", (ArrayList<String>) photoAdapter.getItems());
				CommonUtils.launchActivityForResult(this, LookAndDeletePhotosActivity.class, bundle, photoRequestCode);
			}
		} else if (parent == remindGrid) {
			// On the reminder grid only a tap on the last cell reacts. It opens the friend picker
			// unless the range is the secret option.
			if (position == userAdapter.getCount() - 1) {
				if (this.getString(R.string.publishmoode_secret).equals(rangeText.getText().toString())) {
					showYesNoDialog(R.string.publishmood_secret_tips, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					return;
				}
				// 选择提醒的人
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsSelectedMode", true);
				CommonUtils.launchActivityForResult(this, FriendsListActivity.class, bundle, friendsRequestCode);
			}
		}
	}

	/**
	 * Adapter for picture paths that adds one trailing "add" cell while fewer than 9 pictures are
	 * held.
	 */
	private class PhotoAdapter extends ListDataAdapter<String> {

		/**
		 * Either 1 or 0, and added to the real item count. It is recomputed only in
		 * notifyDataSetChanged, so it reflects the count at the last notification.
		 */
		private int addSlot;

		public PhotoAdapter() {
			super();
			addSlot = 1;
		}

		@Override
		public int getCount() {
			return super.getCount() + addSlot;
		}

		public boolean hasAddButton() {
			return addSlot == 1;
		}

		/**
		 * Counts only real pictures, ignoring the add cell.
		 */
		public boolean hasPhotos() {
			return super.getCount() > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(PublishMoodActivity.this);

				imageView.setLayoutParams(new AbsListView.LayoutParams(CommonUtils.dipToPixel(PublishMoodActivity.this, 55), CommonUtils.dipToPixel(PublishMoodActivity.this, 55)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}

			// An empty path draws the add icon, and any other path loads that picture with a
			// default placeholder.
			if (TextUtils.isEmpty(getItem(position))) {
				AppContext.loadImage(imageView, null, R.mipmap.friend_mypage_add);
			} else {
				AppContext.loadImage(imageView, getItem(position), R.mipmap.default_pic);
			}

			return imageView;
		}

		@Override
		public void notifyDataSetChanged() {
			// At 9 or more pictures the add cell is removed. For example, 8 pictures give a count
			// of 9 with the add cell, while 9 pictures give a count of 9 without it.
			if (super.getCount() >= 9) {
				addSlot = 0;
			} else {
				addSlot = 1;
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the chosen reminder users as 35dp avatars loaded by user id. It has no add cell.
	 */
	private class UserAvatarAdapter extends ListDataAdapter<UserInfo> {

		public boolean hasUsers() {
			return super.getCount() > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(PublishMoodActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						CommonUtils.dipToPixel(PublishMoodActivity.this, 35), CommonUtils.dipToPixel(PublishMoodActivity.this, 35)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}

			UserInfo info = getItem(position);
			DisplayManager.getInstance().displayImage(imageView, info.getId());

			return imageView;
		}

	}

	@Override
	public void showPictureChooseDialog(boolean crop, String title) {
		Context context = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuAdapter adapter = new MenuAdapter(context);
		adapter.addItem(new MenuItem2(1, R.string.photograph));
		adapter.addItem(new MenuItem2(2, R.string.choose_from_albums));
		adapter.addItem(new MenuItem2(2, R.string.cancel));
		// The dialog passes the row position, so row 0 opens the camera and row 1 opens the album
		// picker. The cancel row, at position 2, just closes the dialog, whatever the MenuItem2
		// ids are.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					launchCamera(true);
				} else if (which == 1) {
					launchPictureChoose(false);
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void launchPictureChoose(boolean gotoCamera) {
		Bundle bundle = new Bundle();
		// The chooser is capped at 9, the same limit the adapter uses. It receives the current
		// paths, so earlier choices come back selected, and it returns on topicRequestCode.
		bundle.putInt("maxchoosecount", 9);
		bundle.putStringArrayList("piaturePathList", (ArrayList<String>) photoAdapter.getItems());
		CommonUtils.launchActivityForResult(this, TopicChoosePictureActivity.class, bundle, topicRequestCode);
	}

	private String saveTempPicture(String outputFile) {
		// The copy is named after the current time in milliseconds with a ".jpg" suffix. On
		// success the temp path is returned in place of the input. On any exception a partial file
		// is deleted and null is returned, which callers treat as "skip this picture".
		long t = System.currentTimeMillis();
		File file = new File(tempPicDir.getAbsolutePath(), t + ".jpg");
		try {
			FileHelper.copyFile(file.getAbsolutePath(), outputFile);
			outputFile = file.getAbsolutePath();
		} catch (Exception e) {
			if (file.exists()) {
				file.delete();
			}
			outputFile = null;
		}
		return outputFile;
	}

	/**
	 * Blocks a second publish while one is in progress. It is reset when the post is rejected
	 * as empty or when a request fails.
	 */
	private boolean submitted = false;

	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		if (submitted) {
			return;
		}
		// The flag is set before the emptiness check, so a second tap during the check or the
		// uploads returns at once.
		submitted = true;
		// A post is empty when the trimmed text is empty, there is no shared item, and the grid
		// holds only the add cell. For example, 0 pictures give a count of 1, and 1 - 1 == 0.
		if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && !this.getIntent().hasExtra("shareInfo") && photoGrid.getCount() - 1 == 0) {
			ToastUtil.getInstance(this).show(R.string.publishmoode_not_do);
			// 内容为空时允许用户补充后再次发布
			submitted = false;
			return;
		}
		showProgressDialog();
		// Equals the number of real pictures. For example, 3 pictures with the add cell give a
		// count of 4 and an actualCount of 3.
		int actualCount = photoAdapter.getCount() - (photoAdapter.hasAddButton() ? 1 : 0);
		if (actualCount > 0) {
			for (int i = 0; i < actualCount; i++) {
				// Each picture is uploaded as its own event. submitMood waits until onEventRunEnd
				// has gathered as many results as there are pictures.
				pushEvent(EventIds.UPLOAD_IMAGE, "images", photoGrid.getAdapter().getItem(i));
			}
		} else {
			// With no pictures to upload, a shared item's image URL is used directly as both
			// picture and thumbnail, and the post is sent at once.
			if(this.getIntent().hasExtra("shareInfo")){
				FCShareInfo shareInfo = (FCShareInfo) getIntent().getSerializableExtra("shareInfo");
				if(!TextUtils.isEmpty(shareInfo.imgUrl)){
					FriendCirclePhoto photo = new FriendCirclePhoto();
					photo.setPic(shareInfo.imgUrl);
					photo.setThumb_pic(shareInfo.imgUrl);
					photos.add(photo);
				}
			}
			submitMood();
		}
	}

	@Override
	public void onEventRunEnd(Request request) {
		super.onEventRunEnd(request);
		int type = request.getNumericCode();
		if (request.isSuccess()) {
			if (type == EventIds.UPLOAD_IMAGE) {
				FriendCirclePhoto photo = new FriendCirclePhoto();
				// Result 0 is stored as the picture and result 1 as the thumbnail.
				photo.setPic((String) request.getResult(0));
				photo.setThumb_pic((String) request.getResult(1));
				photos.add(photo);

				// Publishing starts once the number of gathered results reaches the real picture
				// count. For example, with 3 pictures the third success triggers submitMood.
				if (photos.size() >= photoAdapter.getCount() - (photoAdapter.hasAddButton() ? 1 : 0)) {
					submitMood();
				}

			} else if (type == EventIds.PUBLISH_MOOD) {
				// On a successful publish the progress dialog is dismissed and the screen closes.
				// submitted is left set.
				dismissProgressDialog();
				finish();
			}

		} else {
			// Any failure discards the gathered upload results and re-enables the publish button.
			// An error toast is shown only for an HttpException.
			dismissProgressDialog();
			photos.clear();
			submitted = false;
			Exception e = request.getException();
			if (e != null) {
				if (e instanceof HttpException) {
					toastManager.show(request.getErrorMessage());
				}
			}
		}
	}

	private void submitMood() {
		FCPublishInfo info = new FCPublishInfo();
		// Posts default to not public and type "0". Only a range text equal to the public option
		// sets isPublic to "1".
		info.isPublic = "0";
		info.type = "0";
		// 根据可见范围设置是否公开
		if (rangeText.getText().equals(this.getString(R.string.publishmoode_public))) {
			info.isPublic = "1";
		} else if (rangeText.getText().equals(this.getString(R.string.publishmoode_secret))) {
			info.isPublic = "0";
		}
		info.content = contentEdit.getText().toString().trim();
		info.city = locationText.getText().toString().trim();
		// The placeholder city text means no location, so it is sent as an empty string.
		if (info.city.equals(this.getString(R.string.publishmoode_city))) {
			info.city = "";
		}
		info.contacts = userAdapter.getItems();
		// Only the first 9 results are kept, through subList.
		if (photos.size() > 9) {
			photos = photos.subList(0, 9);
		}
		info.photos = photos;

		if (this.getIntent().hasExtra("shareInfo")) {
			FCShareInfo shareInfo = (FCShareInfo) getIntent().getSerializableExtra("shareInfo");
			// For a share, the post type comes from the shared item, and its text is sent as the
			// share data.
			info.type = shareInfo.type;
			FCShareData shareData = new FCShareData();
			shareData.setText(shareInfo.text);
			// Share types "1" to "4" carry a web address in extention.
			if ("1".equals(shareInfo.type) || "2".equals(shareInfo.type) || "3".equals(shareInfo.type) || "4".equals(shareInfo.type)) {// 网址
				shareData.setUrl(shareInfo.extention);
			}
			info.data = shareData;
		}
		pushEvent(EventIds.PUBLISH_MOOD, info);
	}

	/**
	 * Arguments for mode 3 with one picture path. onCreate copies that picture into the temp
	 * directory.
	 */
	public static Bundle newPickedPathArgs(String picPath) {
		Bundle bundle = new Bundle();
		bundle.putString("key_choosedpicpath", picPath);
		bundle.putInt("type", 3);
		return bundle;
	}
	
	/**
	 * Arguments for mode 3 with several picture paths, which onCreate adds to the grid as they
	 * are.
	 */
	public static Bundle newPickedPathsArgs(ArrayList<String> picPaths) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("key_choosedpicpaths", picPaths);
		bundle.putInt("type", 3);
		return bundle;
	}

	/**
	 * Arguments for mode 2. The shared item is stored under "shareInfo", which
	 * applyModeVisibility, the emptiness check and submitMood all read.
	 */
	public static Bundle newShareArgs(FCShareInfo shareInfo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareInfo", shareInfo);
		bundle.putInt("type", 2);
		return bundle;
	}
}
