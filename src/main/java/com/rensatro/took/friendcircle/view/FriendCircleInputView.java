/*
 * A comment input bar with an EditText, emoticon toggle and send button, plus a paged emoticon
 * grid that writes into that same EditText. It moves among three states, all hidden, input row
 * only, and input row with the grid; the show and hide methods switch between them and open or
 * close the soft keyboard through the InputMethodManager fetched in initView. Opening the grid
 * hides the keyboard at once and shows the grid 300 ms later, while focusing the field posts
 * requestFocus and showSoftInput 30 ms later. Each grid page holds 20 emoticons plus a delete key,
 * with an ExPageIndicator following the pager, and send hands the trimmed text to an optional
 * listener.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.im.SmileyExpressionProvider;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.CommonUtils;

/**
 * 可展示输入框和表情面板的view
 */
public class FriendCircleInputView extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener{

	private LinearLayout inputLayout;
	private ImageView expressionButton;
	private EditText editText;
	private TextView sendButton;
	private View expressionLayout;
	private ViewPager expressionPager;
    private ExPageIndicator pageIndicator;
	/**
	 * Fetched once in initView and used for every keyboard show or hide.
	 */
	private InputMethodManager inputMethodManager;
	
    public FriendCircleInputView(Context context) {
		super(context);
		initView();
	}
    
    public FriendCircleInputView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}
    
    private void initView(){
    	LayoutInflater.from(getContext()).inflate(R.layout.view_friendcircleinput, this);
    	inputLayout = (LinearLayout)findViewById(R.id.layoutInput);
        expressionButton = (ImageView)findViewById(R.id.ivExprssion);
        editText = (EditText)findViewById(R.id.etComment);
        sendButton = (TextView)findViewById(R.id.bSend);
        expressionLayout = findViewById(R.id.layoutExpression);
        expressionPager = (ViewPager)findViewById(R.id.vpExpression);
        // The page count fixed by this adapter is copied into the indicator below.
        InputEmoticonPagerAdapter adapter = new InputEmoticonPagerAdapter();
        expressionPager.setAdapter(adapter);
        expressionPager.setOnPageChangeListener(this);
        pageIndicator = (ExPageIndicator)findViewById(R.id.pageIndicator);
        pageIndicator.setSelectColor(0xFF6F8536);
        pageIndicator.setNormalColor(0xFFAFAFAF);
        pageIndicator.setPageCurrent(0);
        pageIndicator.setPageCount(adapter.getCount());
        
        // Starts fully hidden; isInputShown is false until a show method runs.
        inputLayout.setVisibility(View.GONE);
        expressionLayout.setVisibility(View.GONE);
        expressionButton.setOnClickListener(this);
        // Tapping the field while the grid is open closes the grid but keeps the input row.
        editText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Optional; with none set, send taps are ignored.
     */
    private OnSendButtonClickListener sendListener;
    
    public void setEditHint(int hintResId){
    	editText.setHint(hintResId);
    }
    
    public void setEditHint(String hint){
    	editText.setHint(hint);
    }
    
    public void setOnSendButtonClickListener(OnSendButtonClickListener listener){
    	this.sendListener = listener;
    }
    
    public static interface OnSendButtonClickListener{
    	public void onSend(String message);
    }
    
    @Override
    public void onClick(View v) {
        if (v == expressionButton) {
            // An open grid falls back to the input row without reopening the keyboard; otherwise
            // the grid opens after the keyboard closes.
            if (expressionLayout.getVisibility() == View.VISIBLE) {
                showInputOnly();
            } else {
                showExpressionDelayed();
            }
        } else if (editText == v) {
            showInputOnly();
        }else if(v == sendButton && sendListener != null){
        	// Trimmed text, possibly empty: "  hi  " arrives as "hi". The field is not cleared
        	// here; clearText does that.
        	sendListener.onSend(editText.getText().toString().trim());
        }
    }
    
    /**
     * True whenever the input row is visible, with or without the grid.
     */
    public boolean isInputShown(){
    	return inputLayout.getVisibility()==VISIBLE;
    }
    
    public void showInputAndFocus(){
    	// Shows the row and closes the grid before the keyboard request is posted.
    	inputLayout.setVisibility(VISIBLE);
    	expressionLayout.setVisibility(GONE);
    	showSoftKeyboard();
    }
    
    @Override
    public void clearFocus() {
    	// Clears focus from the text field alone; LinearLayout's own clearFocus is not called.
    	editText.clearFocus();
    }
    
    public void showSoftKeyboard(){
    	// Posted 30 ms later so the visibility set just before has been applied when the field
    	// asks for focus and the keyboard.
    	postDelayed(new Runnable() {

            @Override
            public void run() {
            	editText.requestFocus();
                // SHOW_IMPLICIT makes an implicit request for the keyboard rather than forcing it
                // open.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 30);
    }
    
    /**
     * Same effect as setEditHint(String).
     */
    public void setHint(String hint) {

        editText.setHint(hint);
    }
    
    public void hideInputPanels(){
    	// Closes everything: both rows hidden and the keyboard dismissed.
    	inputLayout.setVisibility(View.GONE);
    	expressionLayout.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    public void hideKeyboardKeepInput() {
    	// Keeps the typed text on screen with the keyboard and grid closed.
    	inputLayout.setVisibility(View.VISIBLE);
    	expressionLayout.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showExpressionDelayed() {
        // The keyboard closes now and the rows appear 300 ms later; a state change made by another
        // method within that delay is overwritten when the runnable runs.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        postDelayed(new Runnable() {

            @Override
            public void run() {
            	inputLayout.setVisibility(View.VISIBLE);
                expressionLayout.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    public void showInputOnly() {
    	// Does not touch the keyboard; callers open or close it separately.
    	inputLayout.setVisibility(View.VISIBLE);
        expressionLayout.setVisibility(View.GONE);
    }

    /**
     * Cells are drawable resource ids; 0 stands for the delete key appended by createView.
     */
    private class InputEmoticonGridAdapter extends ListDataAdapter<Integer> {

        private int itemSize;

        public InputEmoticonGridAdapter() {
            super();
            itemSize = CommonUtils.dipToPixel(FriendCircleInputView.this.getContext(), 32);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are 32 dp squares with FIT_CENTER; recycled ones only swap the image.
            if (convertView == null) {
                ImageView imgView = new ImageView(FriendCircleInputView.this.getContext());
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

    private class InputEmoticonPagerAdapter extends CommonPagerAdapter implements AdapterView.OnItemClickListener {

        /**
         * Drawable ids in display order, read once from the provider.
         */
        private int[] emoticonIds;

        public InputEmoticonPagerAdapter() {
            emoticonIds = SmileyExpressionProvider.getInstance().getExpressionResIds();
            // 每页20个表情，末尾另加一个删除按钮
            int count = emoticonIds.length / 20;
            // Rounds up: 41 emoticons give 2 full pages plus 1 for the single leftover, so 3
            // pages.
            if (emoticonIds.length % 20 > 0) {
                ++count;
            }
            setCount(count);
        }

        @Override
        protected View createView(View convertView, int position, ViewGroup parent) {
            // The grid, adapter and click listener are set up only for a new page view; recycled
            // ones are just refilled.
            if (convertView == null) {
                convertView = new GridView(FriendCircleInputView.this.getContext());
                convertView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                GridView gridView = (GridView) convertView;
                // 7 columns hold 20 emoticons plus the delete key in exactly 3 rows.
                gridView.setNumColumns(7);
                int itemSpacing = CommonUtils.dipToPixel(FriendCircleInputView.this.getContext(), 18);
                gridView.setVerticalSpacing(itemSpacing);
                gridView.setCacheColorHint(0);
                gridView.setSelector(new ColorDrawable(0));
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setGravity(Gravity.CENTER);
                gridView.setPadding(0, itemSpacing, 0, 0);

                gridView.setAdapter(new InputEmoticonGridAdapter());
                gridView.setOnItemClickListener(this);
            }
            int start = position * 20;
            // Page 0 covers ids 0 to 19; the last page is clipped, so page 2 of 41 ids gives start
            // 40, end 41, one emoticon.
            int end = start + 20;
            if (end > emoticonIds.length) {
                end = emoticonIds.length;
            }
            GridView gridView = (GridView)convertView;
            InputEmoticonGridAdapter adapter = (InputEmoticonGridAdapter)gridView.getAdapter();
            // Cleared before refilling so a recycled grid drops the previous page.
            adapter.clearItems();
            for (int i = start; i < end; ++i) {
                adapter.addItem(emoticonIds[i]);
            }
            // The delete key is appended last, even on a short page.
            adapter.addItem(0);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integer emoticonResId = (Integer)parent.getItemAtPosition(position);

            // Delete key: a selection is removed as a whole. Otherwise, if an ImageSpan found
            // before the caret ends at the caret, that emoticon's whole code is removed,
            // else one character is. Nothing happens with the caret at 0.
            if (emoticonResId == 0) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if (selectionStart < selectionEnd) {
                    editText.getEditableText().delete(selectionStart, selectionEnd);
                } else if (selectionStart != 0) {
                    Editable editable = editText.getEditableText();
                    // ImageSpans overlapping the text before the caret; when several end at the
                    // caret, the last in the array is used.
                    ImageSpan[] spans = editable.getSpans(0, selectionStart, ImageSpan.class);
                    ImageSpan span = null;
                    if (spans != null) {
                        for (ImageSpan s : spans) {
                            if (editable.getSpanEnd(s) == selectionStart) {
                                span = s;
                            }
                        }
                    }
                    if(span != null){
                         editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
                    }else{
                    	editable.delete(selectionStart - 1, selectionStart);
                    }
                }
            } else {
                // The field stores the emoticon's code text and the ImageSpan only draws it as the
                // image, so getText still returns the code.
                CharSequence sign = SmileyExpressionProvider.getInstance().getExpressionCode(emoticonResId);
                SpannableString ss = new SpannableString(sign);
                Drawable drawable = FriendCircleInputView.this.getResources().getDrawable(emoticonResId);
                double emotionScale = 0.8;
                // Scaled to 80%: a 40 by 40 px drawable is drawn at 32 by 32.
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * emotionScale), (int) (drawable.getIntrinsicHeight() * emotionScale));
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // EXCLUSIVE_EXCLUSIVE keeps characters typed next to the emoticon out of its span.
                ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // Replaces the selection; with a plain caret start equals end, so it inserts.
                editText.getEditableText().replace(selectionStart, selectionEnd, ss);
            }
        }
    }

	/**
	 * Required by the listener interface; no work is done here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int page) {
		// Moves the highlighted dot to the selected page.
		pageIndicator.setPageCurrent(page);
	}
	
	/**
	 * Trimmed, unlike getTextLength, which also counts surrounding spaces.
	 */
	public String getText(){
		return editText.getText().toString().trim();
	}
	
	public Editable getEditableText(){
		return editText.getEditableText();
	}
	
	/**
	 * Replaces the content, spans included, then moves the caret to the end: 12 characters leave
	 * it at 12.
	 */
	public void setEditableText(Editable editable){
		editText.setText(editable);
		int length = getTextLength();
		editText.setSelection(length);
	}
	
	public int getTextLength(){
		return editText.getText().length();
	}
	
	public void clearText(){
		// Empties the Editable in place rather than setting new text.
		editText.getText().clear();
	}
}
