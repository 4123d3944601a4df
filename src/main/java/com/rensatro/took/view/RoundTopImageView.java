/*
 * Draws an image view with its top-left corner, top-right corner or both cut to a rounded shape.
 * onSizeChanged allocates an offscreen ARGB bitmap the size of the view. draw renders the normal
 * image into that bitmap, erases each enabled corner with a DST_OUT paint, then copies the result
 * to the real canvas. Until the bitmap exists, the view draws normally without rounding.
 */
package com.rensatro.took.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensatro.took.R;

/**
 * 顶部圆角的ImageView
 */
public class RoundTopImageView extends ImageView {

    public RoundTopImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Corner radii in pixels. This initializer runs after the super constructor and before init,
     * so init sees 2 as its default.
     */
    private int radiusX = 2;

    private int radiusY = 2;

    private Paint maskPaint;

    private Paint drawPaint;

    private Canvas maskCanvas;

    private Bitmap buffer;

    private boolean roundLeft = true;

    private boolean roundRight = true;

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads, by index, the horizontal radius, the vertical radius, and whether to round
            // the left and right corners. Radii from attributes default to 2 raw pixels, while the
            // attribute-less path scales 2 by density, for example to 6 px at density 3.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundTopSquareImageView);
            radiusX = a.getDimensionPixelSize(0, radiusX);
            radiusY = a.getDimensionPixelSize(1, radiusY);
            roundLeft = a.getBoolean(2, true);
            roundRight = a.getBoolean(3, true);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }

        maskCanvas = new Canvas();

        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the mask path is painted, which makes those
        // areas transparent; the white colour only supplies full alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        drawPaint = new Paint();
        drawPaint.setXfermode(null);


    }

    @Override
    public void draw(Canvas canvas) {
        if (buffer == null) {
            super.draw(canvas);
        } else {
            maskCanvas.setBitmap(buffer);
            // Clears the reused buffer so the previous frame does not show through the transparent
            // parts of the new one.
            maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            super.draw(maskCanvas);
            if (roundLeft) {
                drawLeftCorner(maskCanvas);
            }
            if (roundRight) {
                drawRightCorner(maskCanvas);
            }
            // The buffer is drawn at 0,0 because it covers the whole view.
            canvas.drawBitmap(buffer, 0, 0, drawPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because createBitmap rejects them. If allocation fails, the error
        // is printed and buffer keeps its previous value.
        if ((w > 0) && (h > 0)) {
            try {
                buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the area between the padded top-left corner and a quarter ellipse. The path runs up
     * the left edge and along the top, then arcs from the top of the ellipse's bounds (-90°)
     * sweeping -90° to its left side; closing the path encloses the corner.
     */
    private void drawLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getPaddingLeft(), radiusY + getPaddingTop());
        path.lineTo(getPaddingLeft(), getPaddingTop());
        path.lineTo(radiusX + getPaddingLeft(), getPaddingTop());
        path.arcTo(new RectF(getPaddingLeft(), getPaddingTop(), radiusX * 2 + getPaddingLeft(), radiusY * 2 + getPaddingTop()), -90.0F, -90.0F);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * Mirrors drawLeftCorner at the right padding edge: the arc starts at the top of the ellipse
     * and sweeps +90° clockwise to its right side, which encloses the top-right corner.
     */
    private void drawRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - getPaddingRight(), radiusY + getPaddingTop());
        path.lineTo(getWidth() - getPaddingRight(), getPaddingTop());
        path.lineTo(getWidth() - radiusX - getPaddingRight(), getPaddingTop());
        path.arcTo(new RectF(getWidth() - radiusX * 2 - getPaddingRight(), getPaddingTop(), getWidth() - getPaddingRight(), radiusY * 2 + getPaddingTop()), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

}
