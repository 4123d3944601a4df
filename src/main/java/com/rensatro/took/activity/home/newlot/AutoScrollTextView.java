/*
 * Draws its text as a right-to-left marquee in onDraw, moving it by speed pixels each frame while
 * scrolling is set. initMetrics measures the text and view widths and runs again on every text
 * change, which also resets the position. startScroll starts the redraw loop, and onDraw keeps it
 * going by invalidating itself.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

public class AutoScrollTextView extends TextView{

	/** 文字的长度 */
	private float textWidth = 0.0f;

	/** 控件的宽度 */
	private float viewWidth = 0.0f;

	/** 画笔 */
	private Paint paint;

	/** 当前x坐标 */
	private float tempX = 0.0f;

	/** 文字绘制的Y坐标 */
	private float textY = 0.0f;

	/** 滚动速度 */
	private float speed = 5.0f;

	private float startX = 0.0f;

	/** 循环需要的最大值 */
	private float loopX = 0.0f;

	public boolean scrolling = false;

	private Context context;

	public AutoScrollTextView(Context context) {
		super(context);
		// The watcher field is initialized before the constructor body runs, so it is non-null
		// here.
		this.addTextChangedListener(textWatcher);
		this.context = context;
		initMetrics();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addTextChangedListener(textWatcher);
		this.context = context;
		initMetrics();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(textWatcher);
		this.context = context;
		initMetrics();
	}

	/**
	 * 设置滚动速度
	 *
	 * @param speed
	 *            滚动速度
	 */
	public void setSpeed(float speed) {
		// Ten times the argument, so setSpeed(0.5f) gives the default 5 pixels per frame.
		this.speed = 10.0f * speed;
	}

	/**
	 * 设置文字颜色
	 */
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// Keeps the drawing paint in step, since onDraw never calls TextView's own drawing.
		paint.setColor(this.getTextColors().getDefaultColor());
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		if (scrolling) {
			return;
		}
		scrolling = true;
		invalidate();
	}

	/**
	 * 初始化画笔和位移距离
	 */
	private void initMetrics() {
		paint = this.getPaint();
		paint.setColor(this.getTextColors().getDefaultColor());
		textWidth = paint.measureText(this.getText().toString());
		// getWidth is 0 before layout, as when the constructors call this.
		viewWidth = this.getWidth();
		// 控件宽度为0时使用屏幕宽度
		if (viewWidth == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			viewWidth = wm.getDefaultDisplay().getWidth();
		}
		// The text is drawn at x = startX - tempX. Example: view 400 and text 200 give startX 600
		// and loopX 800, so x moves from 0 to -200; then tempX resets to 200, putting the text at
		// x 400, the right edge.
		tempX = viewWidth + textWidth;
		startX = viewWidth + textWidth;
		loopX = viewWidth + textWidth * 2;
		textY = getTextSize() + getPaddingTop();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(this.getText().toString(), startX - tempX, textY, paint);
		if (scrolling) {
			tempX += speed;
			if (tempX > loopX) { // 超出循环范围后重置位置
				tempX = textWidth;
			}
			// Asking for another draw from inside onDraw animates every frame until scrolling is
			// cleared.
			invalidate();
		}
	}

	public float getTempX() {
		return tempX;
	}

	public void setTempX(float tempX) {
		this.tempX = tempX;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			initMetrics();
		}
	};

}
