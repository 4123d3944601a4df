/*
 * Builds fixed file paths under the directory from CommonUtils.getStorageDir for the app: two
 * single image files and a videos folder.
 */
package com.framework.core;

import com.garbenor.utils.CommonUtils;
import java.io.File;

/**
 * 所有app的文件路径在这里大统一
 *
 */
public class AppFiles {

	public static String getCameraPath(){
		return CommonUtils.getStorageDir(AppContext.getApplication()) + File.separator + "camera.jpg";
	}
	public static String getChoosePath(){
		return CommonUtils.getStorageDir(AppContext.getApplication()) + File.separator + "choose.jpg";
	}
	
	/**
	 * Ends with a separator, so callers can append a file name directly.
	 */
	public static String getVideosDir(){
		return CommonUtils.getStorageDir(AppContext.getApplication()) + File.separator + "videos" + File.separator;
	}
	
}
