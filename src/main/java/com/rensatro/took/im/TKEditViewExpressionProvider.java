/*
 * The expression panel for the chat input, with no top view, taking its smileys from the shared
 * SmileyExpressionProvider instance. That source stays null until a SmileyExpressionProvider has
 * been constructed.
 */
package com.rensatro.took.im;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.im.ui.BaseEditViewExpressionProvider;
import com.garbenor.im.ui.ScrollHandler;

public class TKEditViewExpressionProvider extends BaseEditViewExpressionProvider implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	@Override
	public View createTopView(Context context) {
		return null;
	}
	
	@Override
	protected ScrollHandler getExpressionSource() {
		return SmileyExpressionProvider.getInstance();
	}
}
