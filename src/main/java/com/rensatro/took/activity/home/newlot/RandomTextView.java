/*
 * A single-line TextView that, when built from code, picks a random size, colour and text. The
 * context-only constructor chooses a size from 14 to 23, one of four lottery colours and one entry
 * of the randomText string array. The attribute-set constructor does none of this.
 */
package com.rensatro.took.activity.home.newlot;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensatro.took.R;

import java.util.Random;

public class RandomTextView extends TextView {

    private String[] texts;
    private Random random = new Random();
    private int[] colors; // 随机变换文字颜色

    public RandomTextView(Context context) {
        super(context);

        // nextInt(10) yields 0 to 9, so the size is 14 to 23 scaled pixels, the unit
        // setTextSize(float) uses.
        setTextSize((random.nextInt(10) + 14));

        setSingleLine(true); // 设置为单行显示
        colors = new int[]{
                ContextCompat.getColor(context, R.color.lottery_text1),
                ContextCompat.getColor(context, R.color.lottery_text2),
                ContextCompat.getColor(context, R.color.lottery_text3),
                ContextCompat.getColor(context, R.color.lottery_text4)};
        setTextColor(colors[random.nextInt(colors.length)]); // 随机颜色

        texts = getResources().getStringArray(R.array.randomText);
        // The text is chosen once, at construction, so a pooled view shows the same text each time
        // it is reused.
        setText(texts[random.nextInt(texts.length)]);
    }

    public RandomTextView(Context context, @Nullable AttributeSet attrs) {
        // Leaves texts and colors null and sets no random style; only the context constructor
        // fills them.
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
