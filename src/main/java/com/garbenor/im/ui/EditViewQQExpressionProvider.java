/*
 * Binds the shared paging, grid and insertion logic to the QQExpressionSource singleton, fetched
 * on every getExpressionSource call, and shows no top view.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.im.QQExpressionSource;

/**
 * 表情输入面板
 *
 */
public class EditViewQQExpressionProvider extends BaseEditViewExpressionProvider implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	@Override
	public View createTopView(Context context) {
		return null;
	}

	@Override
	protected ExpressionSource getExpressionSource() {
		return QQExpressionSource.getInstance();
	}
	
	
}
