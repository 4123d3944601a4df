/*
 * Overridable app-wide defaults and factory hooks: the debug and title flags, the pull-to-refresh
 * controller and loading layout, resource wrapping, the layout factory and camera capture. Callers
 * reach it through getInstance. setInstance lets a subclass replace the default, either before it
 * is lazily created or afterwards for later callers.
 */
package com.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.garbenor.common.pulltorefresh.DefaultPullToRefreshController;
import com.garbenor.common.pulltorefresh.PullToRefreshController;

import java.io.File;

public class AppDelegate {

	public static AppDelegate sInstance;
	
	/**
	 * Creates a base AppDelegate on first use only if setInstance has not already stored one.
	 */
	public static AppDelegate getInstance(){
		if(sInstance == null){
			sInstance = new AppDelegate();
		}
		return sInstance;
	}
	
	public static void setInstance(AppDelegate obj){
		sInstance = obj;
	}
	
	public boolean isDebugMode(){
		return false;
	}
	
	public boolean isTitleEnabled(){
		return true;
	}
	
	public PullToRefreshController<BaseActivity> createRefreshHandler(){
		return new DefaultPullToRefreshController<>();
	}
	
	/**
	 * The default flip-style layout receives the pull mode, scroll direction and styled attributes
	 * unchanged.
	 */
	public LoadingLayout createLoadingLayout(Context context,PullToRefreshBase.Mode mode,PullToRefreshBase.Orientation scrollDirection, TypedArray attrs){
		return new FlipLoadingLayout(context, mode, scrollDirection, attrs);
	}
	
	/**
	 * The default returns the given Resources as is, so a subclass can override it to substitute
	 * values.
	 */
	public Resources wrapResources(Resources res){
		return res;
	}
	
	/**
	 * Null means no custom inflater factory is supplied.
	 */
	public LayoutInflater.Factory createLayoutFactory(Activity activity){
		return null;
	}
	
	/**
	 * Asks a camera app to write the photo to the file at tempPath through EXTRA_OUTPUT. The
	 * outcome comes back to the activity's onActivityResult with requestCode.
	 */
	public void startImageCapture(Activity activity,String tempPath,int requestCode){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tempPath)));
		activity.startActivityForResult(intent, requestCode);
	}
}
