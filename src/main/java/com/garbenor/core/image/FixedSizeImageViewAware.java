/*
 * Wraps an ImageView but reports a fixed width and height given at construction, so the image
 * loader targets those sizes rather than the view's.
 */
package com.garbenor.core.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class FixedSizeImageViewAware extends ImageViewAware {

	private int width;
	private int height;
	
	public FixedSizeImageViewAware(ImageView imageView,int width,int height) {
		super(imageView);
		this.width = width;
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
}
