/*
 * BaseActivity sets up each screen in onCreate: it fills ScreenParams with defaults, lets the
 * subclass change them in onInitAttribute, has ScreenFactory build the ActivityScreen, then
 * applies window flags and sets the content so the title bar wraps the layout. Events sent through
 * pushEvent go to EventManager with one shared listener that releases the progress dialog, toasts
 * a RequestException's text and forwards the end to onEventRunEnd. Plugins in the activity's list
 * get lifecycle, result, touch and back calls in registration order. Listeners added here are kept
 * as key and listener pairs so onDestroy can remove every one from EventManager; camera, gallery
 * and crop results run through onActivityResult, which may chain into a crop before reaching
 * onImagePicked.
 */
package com.framework.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The base of every screen. The layout and title named in onInitAttribute are set up by the
 * ActivityScreen that ScreenFactory makes; plugins registered here share the activity's life;
 * events pushed from here report back to onEventRunEnd, with a progress dialog unless told not to;
 * camera and gallery pictures come back through onImagePicked.
 */
public class BaseActivity extends AppCompatActivity implements EventBase.EventRunEndListener, ProgressListener {

	/**
	 * What a screen asks for in onInitAttribute.
	 */
	public static class ScreenParams {
		/**
		 * Zero leaves the content unset in onCreate; any other value is inflated and wrapped by
		 * the screen.
		 */
		public int layoutId;
		/**
		 * Overwritten in onCreate with useDefaultTitle && AppDelegate's title switch before
		 * onInitAttribute runs, so only onInitAttribute can change it.
		 */
		public boolean hasTitle = true;
		public boolean addBackButton;
		/**
		 * Used only as the back view's content description, and only while addBackButton is true.
		 */
		public String backButtonText;
		/**
		 * titleText wins over this; when both are unset the title bar shows the activity's current
		 * title.
		 */
		public int titleResId;
		public CharSequence titleText;
		/**
		 * Applied as FLAG_FULLSCREEN in onCreate before the content view is set.
		 */
		public boolean fullscreen;
	}

	/**
	 * A plugin's listener to an event, told which activity it listens for.
	 */
	public interface OnEventListener {
		public void onEventRunEnd(Request request, BaseActivity activity);
	}

	/**
	 * Handed to onPrepare; a subclass that sets consumed manages the soft keyboard itself.
	 */
	public static class PrepareResult {
		/**
		 * Left false, onCreate makes the keyboard start hidden and the window resize for it.
		 */
		public boolean consumed;
	}

	public static final int REQUEST_CODE_CAMERA = 15000;
	public static final int REQUEST_CODE_CROP = 15001;
	public static final int REQUEST_CODE_PICTURE = 15003;

	/**
	 * Static, so every activity draws from the same sequence in generateRequestCode.
	 */
	private static int requestCodeCounter = 0x1000;

	protected EventManager eventManager = EventManager.getInstance();
	protected ToastUtil toastManager;
	protected XTitleView titleBar;
	protected TextView titleTextView;
	protected boolean useDefaultTitle = true;
	protected boolean enableDefaultBack = true;
	/**
	 * True from startCrop until the crop result arrives in onActivityResult.
	 */
	protected boolean isCropping;

	private ActivityScreen screen;
	private final List<BasePlugin> plugins = new ArrayList<>();
	/**
	 * Each entry is {String key, listener}; the key is String.valueOf(code), which lets it match
	 * request.getKey() in pushedListener.
	 */
	private final List<Object[]> listeners = new ArrayList<>();
	private final List<View> imeEditViews = new ArrayList<>();
	/**
	 * Requests that each hold one count of the screen's progress dialog; removal on end gives back
	 * exactly that count.
	 */
	private final List<Request> progressRequests = new ArrayList<>();
	/**
	 * Requests this activity pushed, held weakly so an entry goes once nothing else refers to the
	 * request; PluginListener checks it to pass on only this activity's events.
	 */
	private final java.util.Set<Request> pushed = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
	private Object tempObject;
	/**
	 * Recorded at launch because the choice must outlive the trip to the camera or gallery.
	 */
	protected boolean cropPicked;
	/** False hands on picked pictures as they are, never cropped into the local choose file. */
	protected boolean userLocalImage = true;
	/**
	 * Set first in onDestroy so late event ends neither toast nor call back into a dead screen.
	 */
	private boolean destroyed;

	private final EventBase.EventRunEndListener pushedListener = new EventBase.EventRunEndListener() {
		@Override
		public void onEventRunEnd(Request request) {
			// remove is true only while the request is still counted, so one request never
			// dismisses more than its own show.
			if (progressRequests.remove(request)) {
				dismissProgressDialog();
			}
			// a refused or failed request shows the server's reason, or a plain failure text
			if (!destroyed && !request.isSuccess() && request.getException() instanceof RequestException) {
				RequestException e = (RequestException) request.getException();
				// A generic load-failure text replaces IO errors and empty messages; otherwise the
				// server's message is shown.
				toastManager.show(isCommonException(e) ? getString(R.string.load_fail) : e.getMessage());
			}
			// When the activity itself registered for this key through addEventListener, that
			// registration delivers the end, so it is not forwarded a second time here.
			if (!destroyed && !isListening(request.getKey(), BaseActivity.this)) {
				BaseActivity.this.onEventRunEnd(request);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A LayoutInflater takes only one factory, and AppCompat installs its own during
		// super.onCreate, so this must come first.
		LayoutInflater.Factory factory = AppDelegate.getInstance().createLayoutFactory(this);
		if (factory != null) {
			getLayoutInflater().setFactory(factory);
		}
		super.onCreate(savedInstanceState);
		toastManager = ToastUtil.getInstance(this);
		ScreenParams params = new ScreenParams();
		// Defaults go in before onInitAttribute so a subclass can still override each field.
		params.hasTitle = useDefaultTitle && AppDelegate.getInstance().isTitleEnabled();
		params.addBackButton = enableDefaultBack;
		onInitAttribute(params);
		// The screen must exist before setContentView, since the override wraps the view only when
		// screen is set.
		screen = ScreenFactory.createScreen(this, params);
		PrepareResult prepared = new PrepareResult();
		onPrepare(prepared);
		if (!prepared.consumed) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		if (params.fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (params.layoutId != 0) {
			// Goes through the override below, which inflates and wraps the layout under the title
			// bar.
			setContentView(params.layoutId);
		}
		ActivityStack.getInstance().addActivity(this);
		// App-wide listeners run before the screen loop, so a BaseScreen they register here still
		// receives onCreate.
		for (ActivityCallbacks.OnBaseActivityListener l : AppContext.getPlugins(ActivityCallbacks.OnBaseActivityListener.class)) {
			l.onBaseActivity(this);
		}
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onCreate(savedInstanceState);
		}
	}

	/**
	 * Names the layout and title of the screen, before the content view is set.
	 */
	protected void onInitAttribute(ScreenParams params) {
	}

	protected void onPrepare(PrepareResult preparedResult) {
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own layout params; the screen
		// supplies new ones when it wraps it.
		setContentView(createContentView(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(screen == null ? view : screen.createScreenView(view));
		// The screen has a title view only when hasTitle was true, so titleBar and titleTextView
		// stay null otherwise.
		if (screen != null && screen.getViewTitle() != null) {
			titleBar = screen.getViewTitle();
			titleTextView = titleBar.getTitleView();
			// Back goes through onBackPressed so plugins can consume it first.
			titleBar.setOnBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public View createContentView(int layoutId) {
		return getLayoutInflater().inflate(layoutId, null);
	}

	public ActivityScreen getScreenHelper() {
		return screen;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// ActivityScreen calls activity.setTitle after creating the title bar, so that call
		// arrives here and reaches the bar.
		if (screen != null) {
			screen.setTitle(title);
		}
	}

	/**
	 * The action of the title's right-hand buttons, after onTitleRightButtonClicked; the back arrow goes to
	 * onBackPressed.
	 */
	protected void onBackClick(View v) {
	}

	/**
	 * Adds a text button at the right of the title bar; a click goes to onTitleRightButtonClicked, then onBackClick.
	 */
	public TextView addTextButtonInTitleRight(int textResId) {
		// Null before the content view is set or when the screen has no title.
		if (titleBar == null) {
			return null;
		}
		return titleBar.addRightText(getString(textResId), titleRightListener);
	}

	public ImageView addImageButtonInTitleRight(int drawableResId) {
		if (titleBar == null) {
			return null;
		}
		return titleBar.addRightImage(drawableResId, titleRightListener);
	}

	private final View.OnClickListener titleRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both hooks run on every right-button click, the specific one first.
			onTitleRightButtonClicked(v);
			onBackClick(v);
		}
	};

	protected void onTitleRightButtonClicked(View v) {
	}

	// ---- plugins

	/**
	 * A BaseScreen is attached to this activity; an ActivityPlugin is told of the content view.
	 */
	public void registerPlugin(BasePlugin plugin) {
		// Null and repeated plugins are ignored, so each is attached and called once.
		if (plugin == null || plugins.contains(plugin)) {
			return;
		}
		plugins.add(plugin);
		if (plugin instanceof BaseScreen) {
			((BaseScreen<BaseActivity>) plugin).attach(this);
		}
	}

	/**
	 * Returns a fresh list, so callers may register plugins or clear the list while looping over
	 * the result.
	 */
	public <T> List<T> getPlugins(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (BasePlugin p : new ArrayList<>(plugins)) {
			if (type.isInstance(p)) {
				list.add(type.cast(p));
			}
		}
		return list;
	}

	// ---- events

	/**
	 * Sends the event with a progress dialog until it ends; the end comes to onEventRunEnd.
	 */
	public Request pushEvent(int code, Object... params) {
		// The code becomes its decimal string key, e.g. 42 becomes "42", the same form listeners
		// are stored under.
		return push(String.valueOf(code), true, params);
	}

	public Request pushEvent(String key, Object... params) {
		return push(key, true, params);
	}

	public Request pushEventNoProgress(int code, Object... params) {
		return push(String.valueOf(code), false, params);
	}

	private Request push(String key, boolean progress, Object[] params) {
		Request request = eventManager.sendEvent(key, pushedListener, params);
		pushed.add(request);
		// Counts the request only once even if it is already tracked, keeping shows and dismisses
		// paired.
		if (progress && !progressRequests.contains(request)) {
			progressRequests.add(request);
			showProgressDialog();
		}
		return request;
	}

	/**
	 * Listens to every end of the code until this activity is destroyed.
	 */
	public void addEventListener(int code) {
		addEventListener(code, this);
	}

	public void addEventListener(int code, EventBase.EventRunEndListener listener) {
		// A repeated code and listener pair is ignored, so EventManager holds each listener once
		// per code.
		if (!isListening(String.valueOf(code), listener)) {
			listeners.add(new Object[]{String.valueOf(code), listener});
			eventManager.addEventListener(code, listener);
		}
	}

	/** A plugin hears the ends of the events that its own activity pushed. */
	public void addEventListener(int code, final OnEventListener listener) {
		// Each call wraps the listener anew; PluginListener compares by the wrapped listener, so a
		// repeated registration is still recognised as a duplicate.
		addEventListener(code, new PluginListener(listener));
	}

	private class PluginListener implements EventBase.EventRunEndListener {
		final OnEventListener listener;

		PluginListener(OnEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onEventRunEnd(Request request) {
			// Ends of requests pushed by other activities are dropped here.
			if (pushed.contains(request)) {
				listener.onEventRunEnd(request, BaseActivity.this);
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PluginListener && ((PluginListener) o).listener == listener;
		}

		@Override
		public int hashCode() {
			return listener.hashCode();
		}
	}

	public void removeEventListener(int code) {
		removeEventListener(code, this);
	}

	public void removeEventListener(int code, EventBase.EventRunEndListener listener) {
		Iterator<Object[]> it = listeners.iterator();
		while (it.hasNext()) {
			Object[] l = it.next();
			// Removes every matching pair and unregisters the stored instance, which is the one
			// EventManager holds.
			if (l[0].equals(String.valueOf(code)) && l[1].equals(listener)) {
				it.remove();
				eventManager.removeEventListener(code, (EventBase.EventRunEndListener) l[1]);
			}
		}
	}

	private boolean isListening(String key, EventBase.EventRunEndListener listener) {
		for (Object[] l : listeners) {
			if (l[0].equals(key) && l[1].equals(listener)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onEventRunEnd(Request request) {
	}

	@Override
	public void onProgress(Request request, int progress) {
	}

	/**
	 * True when the failure has no message of the server's own, so a generic text fits better.
	 */
	public boolean isCommonException(RequestException e) {
		// A RequestException caused by an IOException, or one with a null or empty message, counts
		// as common.
		return e.getCause() instanceof IOException || TextUtils.isEmpty(e.getMessage());
	}

	// ---- dialogs

	public void showProgressDialog() {
		showProgressDialog(null);
	}

	public void showProgressDialog(String message) {
		if (screen != null) {
			// Each call adds one count to the screen's dialog; it closes only after the same
			// number of dismisses.
			screen.showXProgressDialog(message);
		}
	}

	public void dismissProgressDialog() {
		if (screen != null) {
			screen.dismissXProgressDialog();
		}
	}

	public void showYesNoDialog(int messageResId, DialogInterface.OnClickListener listener) {
		showYesNoDialog(R.string.ok, R.string.cancel, messageResId, 0, listener);
	}

	public void showYesNoDialog(int yesResId, int noResId, int messageResId, DialogInterface.OnClickListener listener) {
		showYesNoDialog(yesResId, noResId, messageResId, 0, listener);
	}

	/**
	 * The listener hears the yes button only.
	 */
	public void showYesNoDialog(int yesResId, int noResId, int messageResId, int titleResId,
			DialogInterface.OnClickListener listener) {
		// The no button has no listener and just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(messageResId)
				.setPositiveButton(yesResId, listener).setNegativeButton(noResId, null);
		if (titleResId != 0) {
			builder.setTitle(titleResId);
		}
		builder.show();
	}

	// ---- soft keyboard

	/**
	 * A touch outside every registered edit view hides the soft keyboard.
	 */
	public void registerEditTextForClickOutSideHideIMM(View editView) {
		if (!imeEditViews.contains(editView)) {
			imeEditViews.add(editView);
		}
	}

	public void unregisterEditTextForClickOutSideHideIMM(View editView) {
		imeEditViews.remove(editView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger going down is checked; moves and lifts pass straight through.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !imeEditViews.isEmpty()) {
			boolean inside = false;
			int[] loc = new int[2];
			for (View v : imeEditViews) {
				v.getLocationOnScreen(loc);
				// Bounds are compared in raw screen coordinates; hidden views cannot count as
				// inside.
				if (v.isShown() && ev.getRawX() >= loc[0] && ev.getRawX() <= loc[0] + v.getWidth()
						&& ev.getRawY() >= loc[1] && ev.getRawY() <= loc[1] + v.getHeight()) {
					inside = true;
					break;
				}
			}
			View focus = getCurrentFocus();
			// The keyboard is hidden only when focus is on one of the registered views.
			if (!inside && focus != null && imeEditViews.contains(focus)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
		// The touch is always dispatched as usual, whether or not the keyboard was hidden.
		return super.dispatchTouchEvent(ev);
	}

	// ---- pictures

	public int generateRequestCode() {
		synchronized (BaseActivity.class) {
			// Steps by one and wraps: the first call gives 0x1001, and after 0xfff0 the next is
			// 0x1000.
			requestCodeCounter = requestCodeCounter >= 0xfff0 ? 0x1000 : requestCodeCounter + 1;
			return requestCodeCounter;
		}
	}

	public Object getTempObject() {
		return tempObject;
	}

	public void setTempObject(Object obj) {
		tempObject = obj;
	}

	/**
	 * Takes a photo into AppFiles.getCameraPath(); with crop the user crops it first.
	 */
	public void launchCamera(boolean crop) {
		// With userLocalImage false the picture is never cropped.
		cropPicked = crop && userLocalImage;
		String path = AppFiles.getCameraPath();
		File file = new File(path);
		file.getParentFile().mkdirs();
		// An old file is removed so the exists check in onActivityResult reflects only a new
		// photo.
		file.delete();
		AppDelegate.getInstance().startImageCapture(this, path, REQUEST_CODE_CAMERA);
	}

	/**
	 * Picks a picture from the gallery; with crop the user crops it first.
	 */
	public void launchPictureChoose(boolean crop) {
		cropPicked = crop && userLocalImage;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICTURE);
	}

	public void showPictureChooseDialog(final boolean crop, String title) {
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(new CharSequence[]{getString(R.string.photograph), getString(R.string.choose_from_album)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									launchCamera(crop);
								} else {
									launchPictureChoose(crop);
								}
							}
						}).show();
	}

	/**
	 * Crops the picture at path, a square, into AppFiles.getChoosePath().
	 */
	protected void startCrop(String path) {
		isCropping = true;
		File out = new File(AppFiles.getChoosePath());
		// Deleting first means a non-empty file after the crop proves the crop wrote it.
		out.delete();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		addCropExtras(intent);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	protected void addCropExtras(Intent intent) {
		// Asks for a 1:1 crop scaled to 300 by 300, written as JPEG to the choose file instead of
		// returned in the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppFiles.getChoosePath())));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * A picture the user took, picked or cropped: its file path and, from the gallery, its name.
	 */
	protected void onImagePicked(String path, String displayName) {
	}

	/**
	 * Writes src turned upright by its EXIF angle into dst.
	 */
	public boolean saveRotatedPicture(String src, String dst) {
		Bitmap bitmap = CommonUtils.decodeSampledBitmap(src, 1024, 1024);
		if (bitmap == null) {
			return false;
		}
		Matrix m = new Matrix();
		// The angle read from the file's EXIF data; zero leaves the picture as it is.
		m.postRotate(CommonUtils.readPictureDegree(src));
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		try (FileOutputStream out = new FileOutputStream(dst)) {
			// The JPEG at quality 90; the result of compress is what the caller gets.
			return rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String queryPath(Uri uri) {
		// File URIs carry the path directly; other URIs are resolved through the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] cols = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
		try (Cursor c = getContentResolver().query(uri, cols, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				// Column 0 is the DATA path; a null cursor or no row gives null.
				return c.getString(0);
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plugins see every result first, whatever its code; the built-in codes are handled after
		// them.
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityHandler h : getPlugins(ActivityHandler.class)) {
			if (h.isRequestCode(requestCode)) {
				h.onActivityResult(this, requestCode, resultCode, data);
			}
		}
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onActivityResult2(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_CODE_CROP) {
			// Cleared on any crop result, including a cancel.
			isCropping = false;
			if (resultCode == RESULT_OK && new File(AppFiles.getChoosePath()).length() > 0) {
				onImagePicked(AppFiles.getChoosePath(), null);
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
			String path = AppFiles.getCameraPath();
			if (new File(path).exists()) {
				if (cropPicked) {
					startCrop(path);
				} else {
					onImagePicked(path, null);
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICTURE && data != null && data.getData() != null) {
			String path = queryPath(data.getData());
			if (path != null) {
				if (cropPicked) {
					startCrop(path);
				} else {
					onImagePicked(path, new File(path).getName());
				}
			}
		}
	}

	// ---- life cycle

	@Override
	protected void onStart() {
		super.onStart();
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onStart2();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onStop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onSaveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onRestoreState(savedInstanceState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			if (s.onTouchEvent(event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// The first plugin returning true consumes back; none consuming leaves the default
		// behaviour.
		for (ActivityPlugin p : getPlugins(ActivityPlugin.class)) {
			if (p.onBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Activity.startActivity also routes through here, so ActivityStack sees every intent this
		// activity starts.
		ActivityStack.getInstance().dispatchIntent(intent, this);
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onDestroy() {
		// Set before any cleanup so ends arriving during teardown are ignored.
		destroyed = true;
		for (Object[] l : listeners) {
			// Removed by the stored string key, the same pairs that addEventListener registered.
			eventManager.removeEventListener((String) l[0], (EventBase.EventRunEndListener) l[1]);
		}
		listeners.clear();
		for (BaseScreen<?> s : getPlugins(BaseScreen.class)) {
			s.onDestroy();
		}
		// Cleared after the screens' onDestroy, so later getPlugins calls find nothing.
		plugins.clear();
		if (screen != null) {
			// Resets the dialog count to zero and closes it, whatever requests are still open.
			screen.dismissAllXProgressDialog();
		}
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
