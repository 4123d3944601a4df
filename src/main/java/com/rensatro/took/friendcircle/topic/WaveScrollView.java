package com.rensatro.took.friendcircle.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports scrollY to a listener while dragging, and after release until the scroll
 * stops.
 */
public class WaveScrollView extends ScrollView {
	public WaveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaveScrollView(Context context) {
		super(context);
	}

	private int lastScrollY;

	public interface OnScrollListener {
		/**
		 * 监听滚动y值变化
		 * 
		 * @param scrollY
		 */
		public void onScroll(int scrollY);
	}
	
	/**
	 * After release, this polls every 20 ms (past the next frame, which moves a fling) by
	 * re-posting itself while scrollY keeps changing. It stops once two reads match, and the
	 * listener still receives that final value.
	 */
	private Handler scrollHandler = new Handler() {  
	    	  
	    public void handleMessage(Message msg) {  
	    	  
	    	int scrollY = getScrollY();  
	    	  
	    	//此时的距离和记录下的距离不相等，继续给handler发送消息  
	    	if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			}
	    	if (scrollListener!=null) {
	    		scrollListener.onScroll(scrollY);
			}
	    }  
	      
	};

	private OnScrollListener scrollListener;

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The value at finger-down is the baseline for change detection.
			lastScrollY = getScrollY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollListener != null) {
				// Polling starts only when a listener is set.
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final int scrollY = getScrollY();
			// During a drag, only changed values are reported.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				if (scrollListener != null) {
					scrollListener.onScroll(lastScrollY);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
