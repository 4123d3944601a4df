/*
 * Static front end for Universal Image Loader: loading this class registers an instance with
 * AppContext as a plugin and initializes the shared ImageLoader with AppContext's configuration.
 * The display methods build or reuse DisplayImageOptions cached per placeholder resource id and
 * hand the request to the loader. displayCached instead shows a bitmap at once, taken from the
 * memory cache or from a direct decode. The plugin callbacks pause or resume loading and empty the
 * options cache.
 */
package com.garbenor.core.image;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garbenor.utils.CommonUtils;
import com.framework.core.AppContext;
import com.garbenor.core.listener.PauseResumeListener;
import com.garbenor.core.listener.CacheClearListener;

public class ImageLoaderHelper implements PauseResumeListener, CacheClearListener{
	
	public static interface OptionsFactory{
		public DisplayImageOptions createOptions(ImageView imageView,String url,int resid);
	}
	
	public static class DefaultOptionsFactory implements OptionsFactory{

		@Override
		public DisplayImageOptions createOptions(ImageView imageView,
				String url, int resid) {
			// One resource id serves as the loading, empty-URI and failure image. Views are reset
			// before loading, and bitmaps are cached in memory and on disk as ARGB_8888.
			return new DisplayImageOptions.Builder()
			.showImageOnLoading(resid)
			.showImageForEmptyUri(resid)
			.showImageOnFail(resid)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
	        .cacheOnDisk(true)
	        .displayer(new SimpleBitmapDisplayer2())
	        .resetViewBeforeLoading(true)
	        .bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();	
		}
		
	}
	
	/**
	 * Keyed only by the placeholder resource id, so the view and url passed on the first call for
	 * an id do not affect later calls with that id.
	 */
	private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<DisplayImageOptions>();
	private static ImageLoader imageLoader;
	private static OptionsFactory defaultOptionsFactory;
	
	static{
		AppContext.addPlugin(new ImageLoaderHelper());
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(AppContext.getInstance().getImageLoaderConfiguration());
	}
	
	public static ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	public static void pauseLoading(){
		imageLoader.pause();
	}
	
	public static void resumeLoading(){
		imageLoader.resume();
	}
	
	public static boolean displayCached(ImageView imageView,String url){
		boolean bRet = false;
		// Uses a square target a third of the screen width, e.g. 360x360 on a 1080-pixel-wide
		// screen, so a memory-cache entry stored under this url and size is reused.
		String key = MemoryCacheUtils.generateKey(url, new ImageSize(AppContext.getScreenWidth()/3, AppContext.getScreenWidth()/3));
		Bitmap bitmap = imageLoader.getMemoryCache().get(key);
		if(bitmap == null){
			bitmap = CommonUtils.decodeSampledBitmap(url, AppContext.getScreenWidth()/3, AppContext.getScreenWidth()/3);
			if(bitmap != null){
				// Stores the fresh decode under the same key, so the next call for this url skips
				// decoding.
				imageLoader.getMemoryCache().put(key, bitmap);
			}
		}
		
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			bRet = true;
		}
		return bRet;
	}
	
	public static void display(ImageView imageView,String url,int defaultResid){
		DisplayImageOptions options = getOptions(imageView, url, defaultResid);
		imageLoader.displayImage(url, imageView, options);
	}
	
	public static void displayWithSize(ImageView imageView,String url,int width,int height,int defaultResid){
		DisplayImageOptions options = getOptions(imageView, url, defaultResid);
		imageLoader.displayImage(url, new FixedSizeImageViewAware(imageView, width, height), options);
	}

	private static DisplayImageOptions getOptions(ImageView imageView,String url,int defaultResid){
		DisplayImageOptions options = optionsCache.get(defaultResid);
		if(options == null){
			if(defaultOptionsFactory == null){
				defaultOptionsFactory = new DefaultOptionsFactory();
			}
			options = defaultOptionsFactory.createOptions(imageView, url, defaultResid);
			optionsCache.put(defaultResid, options);
		}
		return options;
	}

	@Override
	public void onPause() {
		pauseLoading();
	}

	@Override
	public void onResume() {
		resumeLoading();
	}

	@Override
	public void onCacheClear() {
		optionsCache.clear();
	}
}
