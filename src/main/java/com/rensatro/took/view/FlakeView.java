/*
 * Animates a set of coin bitmaps falling and spinning down the view, and wraps each coin back
 * above the top once it passes the bottom. Flake.create gives each coin a random size, start
 * point, fall speed, spin speed and scaled bitmap. onSizeChanged rebuilds sixteen coins for the
 * new width and restarts the animator. The animator's update listener moves every coin by the
 * wall-clock time since the previous frame and calls invalidate, and onDraw then draws each coin
 * rotated about its own centre. stopAnimation and startAnimation only cancel or start the
 * animator, so the coins stay in place while it is stopped.
 */
package com.rensatro.took.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;

import com.rensatro.took.R;
import com.rensatro.took.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple snow fall implementation
 */
public class FlakeView extends View {
    private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private List<Flake> flakes = new ArrayList<Flake>();
    private Matrix matrix = new Matrix();
    private Bitmap flakeBitmap;
    private int flakeCount;
    private long lastUpdateTime;
    private long startTime;
    private Paint paint;


    private static class Flake {
        /**
         * Scaled bitmaps keyed by coin width and shared by every FlakeView in the process, so a
         * coin whose width was seen before reuses that bitmap instead of scaling again.
         */
        static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

        float posX;
        float posY;
        float angle;

        float fallSpeed;
        float spinSpeed;

        int width;//大小
        int height;
        Bitmap bitmap;

        /**
         * On displays at least 1080 px wide the width is 5 up to under 85 px, otherwise 5 up to
         * under 55. The height follows the source aspect ratio plus 60 or 40; for example, a
         * 100x100 source with width 30 on a wide display gives a height of 30*1.0+60 = 90.
         */
        static Flake create(float viewWidth, Bitmap bitmap, Context context) {
            Flake flake = new Flake();
            //随机生成金币大小
            if (UiUtil.getDisplayMetrics2(context).widthPixels >= 1080) {
                flake.width = (int)((float) Math.random() * 80 + 5);//宽度
                flake.height = (int)(flake.width * ((float) bitmap.getHeight() / bitmap.getWidth()) + 60);
            } else {
                flake.width = (int)((float) Math.random() * 50 + 5);
                flake.height = (int)(flake.width * ((float) bitmap.getHeight() / bitmap.getWidth()) + 40);
            }

            // The coin starts between one and two of its heights above the top edge, so each coin
            // enters from off-screen at a staggered moment.
            flake.posX = (float) Math.random() * (viewWidth - flake.width);//起始点的X
            flake.posY = 0 - (flake.height + (float) Math.random() * flake.height);//起始点的Y
            // Speeds are in pixels or degrees per 100 ms, because the update listener divides the
            // elapsed milliseconds by 100.
            flake.fallSpeed = (float) Math.random() * 150 + 50;//下落速度
            flake.angle = (float) Math.random() * 180 - 90;//摇摆的角度
            flake.spinSpeed = (float) Math.random() * 90 - 45;//旋转速度
            flake.bitmap = bitmapCache.get(flake.width);
            if (flake.bitmap == null) {
                flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
                bitmapCache.put(flake.width, flake.bitmap);//缓存住图片
            }
            return flake;
        }
    }


    @SuppressLint("NewApi")
    public FlakeView(Context context) {
        super(context);
        flakeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.coin1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long t = System.currentTimeMillis();
                // Elapsed time in tenths of a second, which ties motion to real time instead of
                // frame rate. A 16 ms frame gives dt 0.16, so a coin with fallSpeed 100 moves 16
                // px.
                float dt = (t - lastUpdateTime) / 100f;
                lastUpdateTime = t;
                for (int i = 0; i < flakeCount; i++) {
                    Flake flake = flakes.get(i);
                    flake.posY += (dt * flake.fallSpeed);
                    // Once a coin is below the bottom edge it restarts exactly one height above
                    // the top and keeps its x, its speeds and its angle.
                    if (flake.posY > getHeight()) {
                        flake.posY = 0 - flake.height;
                    }
                    flake.angle += (dt * flake.spinSpeed);
                }
                invalidate();
            }
        });
        // -1 repeats the animation forever. The 3000 ms duration only sets how often a cycle
        // restarts, because the listener never reads the animated value.
        animator.setRepeatCount(-1);
        animator.setDuration(3000);

    }

    //增加的flake 个数
    public void addFlakes(int count) {
        // Uses the view's current width, so coins are spread across the view only after it has
        // been laid out. flakeCount bounds the loops in the listener and in onDraw, so it must
        // grow together with the list.
        for (int i = 0; i < count; i++) {
            flakes.add(Flake.create(getWidth(), flakeBitmap, getContext()));
        }
        flakeCount += count;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the list before adding keeps flakes and flakeCount in step. Resetting
        // lastUpdateTime just before start keeps the first frame's dt near zero.
        flakes.clear();
        flakeCount = 0;
        //增加个数
        addFlakes(16);
        animator.cancel();
        startTime = System.currentTimeMillis();
        lastUpdateTime = startTime;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < flakeCount; i++) {
            Flake flake = flakes.get(i);
            // Moves the coin's centre to the origin, rotates it there, then shifts it to its
            // position, so the coin spins about its centre; width / 2 is integer division.
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);//调整到 金币的中心作为支点
            matrix.postRotate(flake.angle);//旋转角度
            matrix.postTranslate(flake.width / 2 + flake.posX, flake.height / 2 + flake.posY);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
        long t = System.currentTimeMillis();
        if (t - startTime > 1000) {
            startTime = t;
        }
    }

    @SuppressLint("NewApi")
    public void stopAnimation() {
        animator.cancel();
    }

    @SuppressLint("NewApi")
    public void startAnimation() {
        animator.start();
    }

}
