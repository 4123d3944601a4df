/*
 * Shows an emoticon toggle button over a paged emoticon grid and writes picked emoticons into an
 * EditText supplied from outside. The pager holds one GridView per page of 20 emoticons plus a
 * trailing delete key, and onPageSelected keeps the ExPageIndicator dot in step with the page. A
 * grid tap either deletes backwards or inserts the emoticon's code wrapped in an ImageSpan at the
 * caret, so setInputEditText must be called before the grid is used. A button tap first notifies
 * the optional listener, then toggles the grid 150 ms later; show and hide act on the whole panel
 * instead.
 */
package com.rensatro.took.friendcircle.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatro.took.R;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.CommonUtils;

/**
 * 可展示表情面板的view
 */
public class FriendCircleExpressionPanel extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private ImageView expressionButton;
	private LinearLayout expressionLayout;
	private ViewPager expressionPager;
    private ExPageIndicator pageIndicator;
    
    /**
     * Must be set through setInputEditText before any grid item is tapped, since onItemClick reads
     * its selection directly.
     */
    private EditText inputEditText;
    private OnExpressionButtonClickListener expressionButtonListener;
	
    public FriendCircleExpressionPanel(Context context) {
		super(context);
		initView();
	}
    
    public FriendCircleExpressionPanel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}
    
    private void initView(){
    	LayoutInflater.from(getContext()).inflate(R.layout.friendcircle_expressionpanel, this);
        expressionButton = (ImageView)findViewById(R.id.ivExprssion);
    	expressionLayout = (LinearLayout)findViewById(R.id.layoutExpression);
        
    	expressionPager = (ViewPager)findViewById(R.id.vpExpression);
        // The page count is fixed here from the emoticon list, and the indicator below copies it.
        EmoticonPagerAdapter adapter = new EmoticonPagerAdapter();
        expressionPager.setAdapter(adapter);
        expressionPager.setOnPageChangeListener(this);
        pageIndicator = (ExPageIndicator)findViewById(R.id.pageIndicator);
        pageIndicator.setSelectColor(0xFF6F8536);
        pageIndicator.setNormalColor(0xFFAFAFAF);
        // Dot 0 starts highlighted to match the pager's first page.
        pageIndicator.setPageCurrent(0);
        pageIndicator.setPageCount(adapter.getCount());

        // The grid starts hidden, so isExpressionShown is false until the button is tapped.
        expressionLayout.setVisibility(View.GONE);
        
        expressionButton.setOnClickListener(this);
        // Registering a listener makes the panel clickable, so taps on its background are
        // consumed; onClick does nothing for them because it matches the button alone.
        setOnClickListener(this);
    }

    public void setInputEditText(EditText editText){
    	this.inputEditText = editText;
    }
    
    public void setOnExpressionButtonClickedListener(OnExpressionButtonClickListener listener){
    	this.expressionButtonListener = listener;
    }
    
    public static interface OnExpressionButtonClickListener{
    	public void onExpressionButtonClicked(View view);
    }

	@Override
	public void onClick(View v) {
		if (v == expressionButton) {
            // The listener runs synchronously first; the toggle is posted 150 ms later and checks
            // visibility only when it runs, so it sees any change the listener made.
            if(expressionButtonListener != null){
            	expressionButtonListener.onExpressionButtonClicked(v);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(expressionLayout.getVisibility() == View.VISIBLE){
                        hideExpression();
                    }else{
                        showExpression();
                    }
                }
            }, 150);
		}
	}
	
	/**
	 * Reflects the grid's visibility, not the panel's own.
	 */
	public boolean isExpressionShown(){
		return this.expressionLayout.getVisibility() == View.VISIBLE;
	}
	
	public void hideExpression(){
		expressionLayout.setVisibility(View.GONE);
	}
	
	public void showExpression(){
		expressionLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Changes the whole panel's visibility; the grid keeps its own shown or hidden state
	 * underneath.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
    
    /**
     * Cells hold drawable resource ids, with 0 standing for the delete key that createView
     * appends.
     */
    private class EmoticonGridAdapter extends ListDataAdapter<Integer> {

        private int itemSize;

        public EmoticonGridAdapter() {
            super();
            itemSize = CommonUtils.dipToPixel(FriendCircleExpressionPanel.this.getContext(), 32);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are 32 dp squares scaling the image to fit; recycled ones only get a new
            // image.
            if (convertView == null) {
                ImageView imgView = new ImageView(FriendCircleExpressionPanel.this.getContext());
                convertView = imgView;
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            Integer idRes = getItem(position);
            ImageView imgView = (ImageView) convertView;
            if (idRes == 0) {
                imgView.setImageResource(R.drawable.emotion_del);
            } else {
                imgView.setImageResource(idRes);
            }
            return convertView;
        }
    }

    private class EmoticonPagerAdapter extends CommonPagerAdapter implements AdapterView.OnItemClickListener {

        /**
         * Drawable ids in display order, read once; the page count and each page's slice come from
         * it.
         */
        private int[] emoticonIds;

        public EmoticonPagerAdapter() {
            emoticonIds = SmileyExpressionProvider.getInstance().getExpressionResIds();
            // 每页20个表情，末尾另加一个删除按钮
            int count = emoticonIds.length / 20;
            // Rounds up: 45 emoticons give 45 / 20 = 2 full pages plus 1 for the remaining 5, so 3
            // pages.
            if (emoticonIds.length % 20 > 0) {
                ++count;
            }
            setCount(count);
        }

        @Override
        protected View createView(View convertView, int position, ViewGroup parent) {
            // The GridView, its adapter and click listener are built only for a new page view; a
            // recycled one keeps them and is just refilled below.
            if (convertView == null) {
                convertView = new GridView(FriendCircleExpressionPanel.this.getContext());
                convertView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                GridView gridView = (GridView) convertView;
                // 7 columns fit a page's 20 emoticons and delete key in exactly 3 rows.
                gridView.setNumColumns(7);
                int itemSpacing = CommonUtils.dipToPixel(FriendCircleExpressionPanel.this.getContext(), 18);
                gridView.setVerticalSpacing(itemSpacing);
                gridView.setCacheColorHint(0);
                gridView.setSelector(new ColorDrawable(0));
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setGravity(Gravity.CENTER);
                gridView.setPadding(0, itemSpacing, 0, 0);

                gridView.setAdapter(new EmoticonGridAdapter());
                gridView.setOnItemClickListener(this);
            }
            int start = position * 20;
            // Slice for this page, clipped at the list end: page 2 of 45 emoticons gives start 40
            // and end 60 cut to 45, so 5 emoticons.
            int end = start + 20;
            if (end > emoticonIds.length) {
                end = emoticonIds.length;
            }
            GridView gridView = (GridView)convertView;
            EmoticonGridAdapter adapter = (EmoticonGridAdapter)gridView.getAdapter();
            // Clearing first stops a recycled grid from keeping the previous page's items.
            adapter.clearItems();
            for (int i = start; i < end; ++i) {
                adapter.addItem(emoticonIds[i]);
            }
            // The delete key goes last on every page, after the slice, including a short last
            // page.
            adapter.addItem(0);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The Integer built by the grid adapter; 0 selects the delete branch.
            Integer emoticonResId = (Integer)parent.getItemAtPosition(position);

            // Delete key: a selection is removed as a whole. Otherwise, if an ImageSpan
            // ends at the caret, that emoticon's whole code is removed,
            // else one character is. Nothing happens with the caret at 0.
            if (emoticonResId == 0) {
                int selectionStart = inputEditText.getSelectionStart();
                int selectionEnd = inputEditText.getSelectionEnd();
                if (selectionStart < selectionEnd) {
                    inputEditText.getEditableText().delete(selectionStart, selectionEnd);
                } else if (selectionStart != 0) {
                    Editable editable = inputEditText.getEditableText();
                    // All ImageSpans overlapping the text before the caret; if several end at the
                    // caret, the last one in the array is used.
                    ImageSpan[] spans = editable.getSpans(0, selectionStart, ImageSpan.class);
                    ImageSpan span = null;
                    for (ImageSpan s : spans) {
                        if (editable.getSpanEnd(s) == selectionStart) {
                            span = s;
                        }
                    }
                    if (span != null) {
                        editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
                    } else {
                        editable.delete(selectionStart - 1, selectionStart);
                    }
                }
            } else {
                // The field stores the emoticon's code text and the span only changes how it is
                // drawn, so the Editable's text still holds the code.
                CharSequence sign = SmileyExpressionProvider.getInstance().getExpressionCode(emoticonResId);
                SpannableString ss = new SpannableString(sign);
                Drawable drawable = FriendCircleExpressionPanel.this.getResources().getDrawable(emoticonResId);
                double emotionScale = 0.8;
                // Drawn at 80% of intrinsic size: a 60 by 60 px drawable gets 48 by 48 px bounds,
                // truncated to int.
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * emotionScale), (int) (drawable.getIntrinsicHeight() * emotionScale));
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // The span covers the whole code; EXCLUSIVE_EXCLUSIVE keeps text typed right
                // before or after it outside the span.
                ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int selectionStart = inputEditText.getSelectionStart();
                int selectionEnd = inputEditText.getSelectionEnd();
                // Replaces any selection with the emoticon; with a bare caret, start equals end
                // and it is inserted there.
                inputEditText.getEditableText().replace(selectionStart, selectionEnd, ss);
            }
        }
    }

	/**
	 * Required by the page-change interface; scroll progress is not used.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// Moves the highlighted dot to the page the pager selected.
		pageIndicator.setPageCurrent(page);
	}
    
}
