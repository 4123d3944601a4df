/*
 * Expression panel for an XChatEditView, built as a ViewPager of GridView pages whose cells are
 * resource ids sliced from the subclass's ExpressionSource, with a PageIndicator following the
 * selected page. A cell click with id 0 deletes before the cursor; any other id inserts the
 * expression, as text through the edit view's listener for dynamic sources or as an ImageSpan
 * appended to editText for static ones. Page size, column count and cell width all switch on
 * isDynamicExpression, so one source gives one consistent layout.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.ListDataAdapter;
import com.framework.core.AppContext;
import com.garbenor.library.R;
import com.garbenor.utils.CommonUtils;
import com.garbenor.view.PageIndicator;

public abstract class BaseEditViewExpressionProvider extends ExpressionProvider 
	implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	protected ViewPager viewPager;
	protected PageIndicator pageIndicator;
	protected XChatEditView editView;
	
	@Override
	public void attach(XChatEditView editView) {
		super.attach(editView);
		this.editView = editView;
	}

	@Override
	public View createTopView(Context context) {
		return null;
	}

	@Override
	public boolean isContentEnabled() {
		return true;
	}

	@Override
	public View createContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.xlibrary_editview_qqexpression, null);
		viewPager = (ViewPager) view.findViewById(R.id.vpExpression);
		pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);
		viewPager.setOnPageChangeListener(this);
		CommonPagerAdapter pagerAdapter = createPagerAdapter(context);
		int[] expressionIds = getExpressionIds();
		// Page count rounds up: 100 static ids at 23 per page give 4 full pages plus 8 left over,
		// so 5 pages.
		int iPageCount = expressionIds.length / getPageSize();
		if((expressionIds.length % getPageSize()) > 0){
			iPageCount++;
		}
		pagerAdapter.setCount(iPageCount);
		
		pageIndicator.setSelectColor(0xff6f8536);
		pageIndicator.setNormalColor(0xffafafaf);
		pageIndicator.setPageCount(iPageCount);
		pageIndicator.setPageCurrent(0);
		viewPager.setAdapter(pagerAdapter);
		return view;
	}
	
	protected int[] getExpressionIds(){
		return getExpressionSource().getExpressionResIds();
	}

	protected abstract ExpressionSource getExpressionSource();
	
	protected CommonPagerAdapter createPagerAdapter(Context context){
		return new ExpressionPagerAdapter(context);
	}
	
	protected GridView createGridView(Context context){
		GridView gridView = new GridView(context);
		int iColumnCount = getColumnCount();
		int iColumnWidth = getItemWidth();
		int padding = CommonUtils.dipToPixel(context, 10);
		gridView.setColumnWidth(iColumnWidth);
		gridView.setNumColumns(iColumnCount);
		gridView.setVerticalSpacing(padding);
		gridView.setCacheColorHint(0);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setPadding(padding, padding, padding, 0);
		return gridView;
	}

	protected int getPageSize() {
		// A static page holds 23 expressions plus the delete cell, filling 3 rows of 8 columns; a
		// dynamic page holds 8, 2 rows of 4.
		return getExpressionSource().isDynamicExpression() ? 8 : 23;
	}
	
	protected int getColumnCount(){
		return getExpressionSource().isDynamicExpression() ? 4 : 8;
	}
	
	protected int getItemWidth(){
		return getExpressionSource().isDynamicExpression() ? 
				CommonUtils.dipToPixel(AppContext.getInstance(), 80) : 
					CommonUtils.dipToPixel(AppContext.getInstance(), 32);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pageIndicator.setPageCurrent(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Integer iResId = (Integer) parent.getItemAtPosition(position);
		if(iResId == null){
			return;
		}
		// Id 0 is the delete cell: when the cursor sits right after an ImageSpan the whole span is
		// removed, e.g. a span over 5 to 9 with the cursor at 9 removes 4 characters; otherwise
		// one character before the cursor goes.
		if(iResId == 0){
			int iSelect = editText.getSelectionStart();
			if(iSelect > 0){
				Editable editable = editText.getEditableText();
				ImageSpan[] spans = editable.getSpans(0, editText.length(), ImageSpan.class);
				boolean findImage = false;
				for(ImageSpan span : spans){
					int spanStart = editable.getSpanStart(span);
					int spanEnd = editable.getSpanEnd(span);
					if(spanEnd == iSelect){
						editable.delete(spanStart, spanEnd);
						findImage = true;
						break;
					}
				}
				if(!findImage){
					editable.delete(iSelect - 1, iSelect);
				}
			}
			return;
		}
		try {
			if(getExpressionSource().isDynamicExpression()){
				// The listener is read from the edit view on each click, and dynamic codes are
				// inserted only when it exists and allows insertion.
				onEditListener = editView.getOnEditListener();
				if(onEditListener != null){
					if(onEditListener.canInsert()){
						onEditListener.insertText((CharSequence) getExpressionSource().getExpressionCode(iResId));
					}
				}
			}else{
				// The span covers the whole expression code, so the text keeps the code while
				// showing the drawable scaled to 60 percent of its intrinsic size.
				SpannableStringBuilder span = new SpannableStringBuilder(getExpressionSource().getExpressionCode(iResId));
				Context context = parent.getContext();
				Resources res = context.getResources();
				Drawable drawable = res.getDrawable(iResId);
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*0.6), (int)(drawable.getIntrinsicHeight()*0.6));
				ImageSpan imageSpan = new ImageSpan(drawable);
				span.setSpan(imageSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				editText.append(span);
			}
			
		} catch (Exception e) {
			// Any failure while looking up or inserting the expression is printed and the click is
			// otherwise ignored.
			e.printStackTrace();
		}
	}
	
	protected static class ExpressionAdapter extends ListDataAdapter<Integer>{
		
		protected Context context;
		protected int iconSize;
		
		/**
		 * Cells are square ImageViews of 32 dp; convertView reuse means only the image changes per
		 * position.
		 */
		public ExpressionAdapter(Context context) {
			super();
			this.context = context;
			iconSize = CommonUtils.dipToPixel(context, 32);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = new ImageView(context);
				view.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
			}
			Integer iResId = getItem(position);
			ImageView imageView = (ImageView) view;
			// The reserved id 0 shows the delete icon instead of an expression resource.
			if(iResId == 0){
				imageView.setImageResource(R.drawable.emotion_del);
			}else{
				imageView.setImageResource(iResId);
			}
			return view;
		}
	}
	
	protected class ExpressionPagerAdapter extends CommonPagerAdapter{

		public Context context;

		public ExpressionPagerAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected View createView(View convertView, int position,
				ViewGroup parent) {
			ExpressionAdapter expressionAdapter;
			// A new GridView keeps its adapter in its tag, so a reused page refills the same
			// adapter instead of building another.
			if(convertView == null){
				GridView gridView = createGridView(context);
				convertView = gridView;
				expressionAdapter = new ExpressionAdapter(context);
				gridView.setAdapter(expressionAdapter);
				gridView.setOnItemClickListener(BaseEditViewExpressionProvider.this);
				gridView.setTag(expressionAdapter);
			}else{
				expressionAdapter = (ExpressionAdapter) convertView.getTag();
			}
			int[] expressionIds = getExpressionIds();
			// Slice bounds for page p are p times page size up to the array end, e.g. page 4 of
			// 100 static ids covers indexes 92 to 99, followed by the delete cell.
			int start = position * getPageSize();
			int end = start + getPageSize();
			if(end > expressionIds.length){
				end = expressionIds.length;
			}
			
			expressionAdapter.clearItems();
			for(;start < end;++start){
				expressionAdapter.addItem(expressionIds[start]);
			}
			if(!getExpressionSource().isDynamicExpression()){
				expressionAdapter.addItem(0);//delete button
			}
			return convertView;
		}
	}
}
