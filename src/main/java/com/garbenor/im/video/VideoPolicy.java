/*
 * A FileDownloader whose isEnabled always returns true. VideoMessageType returns it as its chat
 * provider.
 */
package com.garbenor.im.video;

import com.garbenor.im.transfer.FileDownloader;

public class VideoPolicy extends FileDownloader{

	@Override
	public boolean isEnabled() {
		return true;
	}
}
