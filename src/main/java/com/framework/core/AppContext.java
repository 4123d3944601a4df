package com.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garbenor.core.callback.LifecycleCallback;
import com.garbenor.core.image.ImageLoaderHelper;
import com.garbenor.core.image.PooledImageDecoder;
import com.garbenor.core.image.ProxyImageDownloader;
import com.garbenor.core.image.SafeLruDiskCache;
import com.garbenor.core.listener.PauseResumeListener;
import com.garbenor.im.IMLoginInfo;
import com.garbenor.library.R;
import com.garbenor.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * The application base: one instance reachable statically, with image loading through Universal
 * Image Loader, the main handler, a background executor, the logger, and a registry of app-wide
 * plugins (managers and listeners), which hear when the app comes to the foreground or leaves it.
 */
public class AppContext extends Application {

	private static final int DISK_CACHE_BYTES = 50 * 1024 * 1024;

	private static AppContext instance;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService background = Executors.newCachedThreadPool();
	private static final Logger logger = Logger.getLogger("app");
	private static final List<Object> plugins = new ArrayList<>();
	private static int startedActivities;

	public AppContext() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new LifecycleWatcher());
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static AppContext getApplication() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static void runInBackground(Runnable task) {
		background.execute(task);
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static int getScreenWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * True when the app's storage folder can be written; otherwise the user is told.
	 */
	public static boolean isExternalStorageAvailable() {
		if (new File(CommonUtils.getStorageDir(instance)).canWrite()) {
			return true;
		}
		ToastUtil.getInstance(instance).show(R.string.toast_cannot_create_file_on_sdcard);
		return false;
	}

	/**
	 * The IM login of an account; an app may add to it.
	 */
	public IMLoginInfo createLoginInfo(String user, String password) {
		return new IMLoginInfo(user, password);
	}

	// ---- plugins

	public static synchronized void addPlugin(Object plugin) {
		if (plugin != null && !plugins.contains(plugin)) {
			plugins.add(plugin);
		}
	}

	public static synchronized <T> List<T> getPlugins(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Object p : plugins) {
			if (type.isInstance(p)) {
				list.add(type.cast(p));
			}
		}
		return list;
	}

	/**
	 * The app has an activity started; until then background loaders wait.
	 */
	public static boolean isReady() {
		return startedActivities > 0;
	}

	/**
	 * Views are updated only while the app is in the foreground.
	 */
	public static boolean isUiUpdateEnabled() {
		return startedActivities > 0;
	}

	/**
	 * A list screen went away: image loading paused while it scrolled goes on.
	 */
	public static void onScreenDestroy() {
		ImageLoaderHelper.resumeLoading();
	}

	private static class LifecycleWatcher implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
			if (startedActivities++ == 0) {
				for (LifecycleCallback c : getPlugins(LifecycleCallback.class)) {
					c.onForeground();
				}
				for (PauseResumeListener l : getPlugins(PauseResumeListener.class)) {
					l.onResume();
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (startedActivities > 0 && --startedActivities == 0) {
				for (PauseResumeListener l : getPlugins(PauseResumeListener.class)) {
					l.onPause();
				}
				for (LifecycleCallback c : getPlugins(LifecycleCallback.class)) {
					c.onBackground();
				}
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	// ---- images

	public ImageLoaderConfiguration getImageLoaderConfiguration() {
		File cacheDir = new File(getCacheDir(), "images");
		cacheDir.mkdirs();
		return new ImageLoaderConfiguration.Builder(this)
				.diskCache(SafeLruDiskCache.createCache(cacheDir, DISK_CACHE_BYTES))
				.imageDownloader(new ProxyImageDownloader(this))
				.imageDecoder(new PooledImageDecoder(false))
				.memoryCacheSizePercentage(15)
				.build();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoaderHelper.getImageLoader();
	}

	/**
	 * Shows the image at url, with defaultResId while it loads, when it is empty and when it fails.
	 */
	public static void loadImage(ImageView imageView, String url, int defaultResId) {
		ImageLoaderHelper.display(imageView, toUri(url), defaultResId);
	}

	/**
	 * Decodes at width x height instead of the view's size.
	 */
	public static void loadImage(ImageView imageView, String url, int width, int height, int defaultResId) {
		ImageLoaderHelper.displayWithSize(imageView, toUri(url), width, height, defaultResId);
	}

	private static String toUri(String url) {
		return url != null && url.startsWith("/") ? "file://" + url : url;
	}

	/**
	 * Shows a local file at once from memory or by decoding it; false when there is none.
	 */
	public static boolean loadLocalImage(ImageView imageView, String path) {
		return ImageLoaderHelper.displayCached(imageView, path);
	}
}
