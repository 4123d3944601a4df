/*
 * An LRU disk cache that treats any URI not starting with "http" as a local path. get returns
 * existing paths as they are, and save never copies them in. http and https URIs, and local paths
 * that do not exist, go to LruDiskCache. createCache builds this cache and falls back to the
 * library's default disk cache if construction fails.
 */
package com.garbenor.core.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.framework.core.AppContext;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SafeLruDiskCache extends LruDiskCache {

	public static DiskCache createCache(File cacheDir,int maxByteSize){
		DiskCache cache = null;
		try{
			cache = new SafeLruDiskCache(cacheDir,maxByteSize);
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception from the constructor, such as its IOException, lands here; the
			// fallback keeps the same byte limit with MD5 file names and a file count of 0.
			cache = DefaultConfigurationFactory.createDiskCache(AppContext.getInstance(), new Md5FileNameGenerator(), maxByteSize, 0);
		}
		return cache;
	}
	
	public SafeLruDiskCache(File cacheDir,int maxByteSize) throws IOException{
		super(cacheDir, new Md5FileNameGenerator(), maxByteSize);
	}
	
	@Override
	public File get(String imageUri) {
		File file;
		if(imageUri.startsWith("http")){
			file = super.get(imageUri);
		}else{
			file = new File(imageUri);
			if(!file.exists()){
				file = super.get(imageUri);
			}
		}
		return file;
	}

	// Local images that already exist are not copied into the cache.
	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		if(!imageUri.startsWith("http")){
			if(FileHelper.isFileExists(imageUri)){
				return true;
			}
		}
		return super.save(imageUri, bitmap);
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream,
			IoUtils.CopyListener listener) throws IOException {
		if(!imageUri.startsWith("http")){
			if(FileHelper.isFileExists(imageUri)){
				return true;
			}
		}
		return super.save(imageUri, imageStream, listener);
	}
}
