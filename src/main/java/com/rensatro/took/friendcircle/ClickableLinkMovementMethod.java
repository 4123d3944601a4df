package com.rensatro.took.friendcircle;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 按下时高亮被触摸的可点击文字，松开时触发其点击；触摸普通文字时高亮整个控件
 */

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Convert the touch point from view coordinates to layout coordinates: subtract the
        // padding and add the scroll before looking up the character offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // A zero-length range returns the clickable spans that cover the touched character.
        final ClickableSpan[] spans = buffer.getSpans(off, off,
                ClickableSpan.class);
        if (spans.length > 0) {
            // Any action other than down or move counts as a release; only an up fires the click.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                // Old highlight spans are never removed. A transparent background span is stacked
                // over the same range to hide them.
                buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(spans[0]),
                        buffer.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                buffer.setSpan(new BackgroundColorSpan(Color.rgb(196, 196, 196)), buffer.getSpanStart(spans[0]),
                        buffer.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // While a link is touched, the whole widget is never highlighted.
            widget.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // On plain text, clear every link highlight first, then gray the widget only while it
            // is pressed or moving.
            ClickableSpan[] allSpans = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
            if (allSpans != null) {
                for (int i = 0; i < allSpans.length; i++) {
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), buffer.getSpanStart(allSpans[i]),
                            buffer.getSpanEnd(allSpans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                widget.setBackgroundColor(Color.TRANSPARENT);
            } else {
                widget.setBackgroundColor(Color.rgb(196, 196, 196));
            }
        }
        // Only Touch handles scrolling. super.onTouchEvent is not called, so clicks are dispatched
        // solely by the code above.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
