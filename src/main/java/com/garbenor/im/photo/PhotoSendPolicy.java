/*
 * A FileDownloader whose isEnabled always returns true.
 */
package com.garbenor.im.photo;

import com.garbenor.im.transfer.FileDownloader;

public class PhotoSendPolicy extends FileDownloader{

	@Override
	public boolean isEnabled() {
		return true;
	}
}
