/*
 * Activity plugin that may consume a list item click, given the clicked item object rather than
 * its position.
 */
package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.framework.core.ActivityPlugin;

public interface ItemClickInterceptor extends ActivityPlugin{
	boolean interceptItemClick(AdapterView<?> parent,Object obj,View view);
}
