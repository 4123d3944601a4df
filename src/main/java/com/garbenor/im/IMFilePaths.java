package com.garbenor.im;

import com.framework.core.AppContext;

import java.io.File;

/**
 * Where chat files live: one folder per IM user, one sub-folder per conversation.
 */
public class IMFilePaths {

	private static final IMFilePaths instance = new IMFilePaths();

	public static IMFilePaths getInstance() {
		return instance;
	}

	public String getMessageRootFolder() {
		File base = AppContext.getApplication().getExternalFilesDir(null);
		if (base == null) {
			base = AppContext.getApplication().getFilesDir();
		}
		return new File(base, "im/" + IMManager.getCurrentUser()).getPath();
	}

	/** The folder of one conversation, created when missing. */
	public String getChatFolder(String otherSideId) {
		File dir = new File(getMessageRootFolder(), String.valueOf(otherSideId));
		dir.mkdirs();
		return dir.getPath();
	}
}
