/*
 * Sets the loaded bitmap on the view at once, with no animation, whatever its source;
 * ImageLoaderHelper's DefaultOptionsFactory uses it.
 */
package com.garbenor.core.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SimpleBitmapDisplayer2 implements BitmapDisplayer{
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		if(loadedFrom == LoadedFrom.MEMORY_CACHE){
			imageAware.setImageBitmap(bitmap);
		}else{
			imageAware.setImageBitmap(bitmap);
		}
	}

}
