package com.rensatro.took.friendcircle;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * 无下划线的超链接文本显示
 */

public class CleanTextURLUnderline {

    private static CleanTextURLUnderline instance;

    private CleanTextURLUnderline() {
    }

    public static CleanTextURLUnderline getInstance() {
        if (instance == null)
            instance = new CleanTextURLUnderline();

        return instance;
    }


    /**
     * Only acts on text that is already a Spannable. Plain String text is left as it is.
     */
    public void removeUnderline(TextView textView) {
        if (textView.getText() instanceof Spannable) {
            Spannable mySpannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = mySpannable.getSpans(0, mySpannable.length(), URLSpan.class);
            for (URLSpan span : urlSpans) {
                int start = mySpannable.getSpanStart(span);
                int end = mySpannable.getSpanEnd(span);
                // The URLSpan stays in place, so links still respond to clicks. This span is added
                // after it over the same range, and it switches the underline back off.
                mySpannable.setSpan(new NoUnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint paint) {
            // super turns the underline on. The next line clears it and leaves every other paint
            // setting alone.
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }

    }
}
