/*
 * Draws the section strings evenly spaced down the view's height and maps a touch's y position to
 * one of those rows. setSections replaces the list and redraws. onTouchEvent turns each down or
 * move event into a row index, and only a change of row updates the prompt text and calls the
 * listener. Lifting or cancelling the touch resets the selection to -1 and hides the prompt, so
 * the next touch reports its row again even when it is the same row.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of section letters; touching one tells the listener its index and shows the letter
 * in the prompt view while the finger is down.
 */
public class SectionIndexerView extends View {

	public interface OnSectionListener {
		void onSectionSelected(SectionIndexerView view, int section);
	}

	/**
	 * The view keeps its own list, filled by addAll in setSections, so later changes to the
	 * caller's list do not alter what is drawn until setSections is called again.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSectionListener listener;
	private TextView prompt;
	/**
	 * Holds the row under the current touch, or -1 when no finger is down; onTouchEvent compares
	 * against it so the listener hears only changes of row.
	 */
	private int selected = -1;

	public SectionIndexerView(Context context) {
		this(context, null);
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(CommonUtils.dipToPixel(context, 12));
		paint.setColor(0xFF666666);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(List<String> list) {
		sections.clear();
		if (list != null) {
			sections.addAll(list);
		}
		invalidate();
	}

	public void setTextViewPrompt(TextView prompt) {
		this.prompt = prompt;
	}

	public void setOnSectionListener(OnSectionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sections.isEmpty()) {
			return;
		}
		// Each row gets an equal share of the height, and the text baseline is the row's middle
		// plus half the text size: height 260 with 26 sections gives h = 10, and a 12 px text size
		// puts row 0's baseline at (10 + 12) / 2 = 11.
		float h = (float) getHeight() / sections.size();
		for (int i = 0; i < sections.size(); i++) {
			canvas.drawText(sections.get(i), getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no sections the touch is not consumed, so this view gets no further events of that
		// gesture.
		if (sections.isEmpty()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			selected = -1;
			if (prompt != null) {
				prompt.setVisibility(View.GONE);
			}
			return true;
		}
		// Scales y into a row: y 130 in a 260-high view with 26 sections gives 13. The clamp keeps
		// a finger dragged above or below the view on the first or last row.
		int index = (int) (event.getY() / getHeight() * sections.size());
		index = Math.max(0, Math.min(sections.size() - 1, index));
		if (index != selected) {
			selected = index;
			if (prompt != null) {
				prompt.setText(sections.get(index));
				prompt.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onSectionSelected(this, index);
			}
		}
		return true;
	}
}
