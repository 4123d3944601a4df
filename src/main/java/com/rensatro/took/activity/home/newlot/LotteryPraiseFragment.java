/*
 * Shows floating praise texts over an animation frame. A button adds one text, and a timer presses
 * that button once a second. A pool of 25 RandomTextViews is built once. praise takes the first
 * view not marked in use, stamps it with the current time, adds it to the frame and animates it.
 * When the animation ends, the view's timestamp is posted to a recycle handler, which removes
 * matching views from the frame and marks them free again. onDestroy clears the frame and both
 * handlers.
 */
package com.rensatro.took.activity.home.newlot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;

import java.util.ArrayList;
import java.util.List;

public class LotteryPraiseFragment extends Fragment implements View.OnClickListener {


    private RelativeLayout animationLayout; // 容器
    private Button praiseButton; // 点赞按钮

    private List<RandomTextView> tagViews = new ArrayList<>(); // 文字视图容器
    private Handler handler = new Handler();
    /**
     * Reposts itself before clicking, so it fires every 1000 ms until onDestroy removes it; the
     * first run is posted from onCreate.
     */
    private Runnable autoPraiseTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            praiseButton.callOnClick();
        }
    };

    /**
     * Views are matched by timestamp, not by reference: each child whose tag timestamp equals
     * msg.obj is marked free and removed. Two praises stamped in the same millisecond are both
     * removed by the first message.
     */
    private Handler recycleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (int i = 0; i < animationLayout.getChildCount(); i++) {
                RandomTextView v = null;
                try {
                    // A child that is not a RandomTextView fails the cast, leaves v null and is
                    // skipped.
                    v = (RandomTextView) animationLayout.getChildAt(i);
                } catch (Exception e) {
                }

                // msg.obj holds a boxed Long, which is unboxed for the comparison.
                if (v != null && ((PraiseTag) v.getTag()).timestamp == (long) msg.obj) {
                    ((PraiseTag) v.getTag()).inUse = false;
                    animationLayout.removeView(v);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lottery_praise, container, false);
        bindViews(view);
        createPraiseViews();
        return view;
    }

    private void createPraiseViews() {
        // The pool size caps how many praises animate at once: a press while all 25 are in flight
        // finds no idle view and does nothing.
        for (int i = 0; i < 25; i++) {
            RandomTextView rt = new RandomTextView(TKApplication.getInstance());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each view is pinned bottom-centre of the frame and starts at one tenth of its size.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rt.setLayoutParams(params);
            PraiseTag tag = new PraiseTag();
            // praise sets a fresh timestamp before a view is ever added to the frame, and the
            // recycle handler only looks at views in the frame, so this first value is never
            // compared.
            tag.timestamp = System.currentTimeMillis();
            rt.setTag(tag);
            rt.setScaleX(0.1f);
            rt.setScaleY(0.1f);
            tagViews.add(rt);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted before onCreateView has bound praiseButton; the first click runs 1000 ms later.
        if (handler != null) {
            handler.postDelayed(autoPraiseTask, 1000);
        }
    }

    private void bindViews(View view) {
        animationLayout = (RelativeLayout) view.findViewById(R.id.fl_animation);
        praiseButton = (Button) view.findViewById(R.id.bt_praise);
        praiseButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_praise) {
            praise();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationLayout.getChildCount() != 0) {
            animationLayout.removeAllViews();
        }
        if (handler != null) {
            handler.removeCallbacks(autoPraiseTask);
        }

        if (recycleHandler != null) {
            // A null token drops every pending recycle message, so none runs against the cleared
            // frame.
            recycleHandler.removeCallbacksAndMessages(null);
        }
    }


    class PraiseTag {
        public boolean inUse = false;
        public long timestamp;
    }

    /**
     * The button and the timer both reach this through onClick. If the pool is exhausted, nothing
     * happens.
     */
    public void praise() {
        RandomTextView itemView = findIdleView();

        if (itemView != null) {
            ((PraiseTag) itemView.getTag()).inUse = true;
            ((PraiseTag) itemView.getTag()).timestamp = System.currentTimeMillis();

            // The timestamp set just above is the key the recycle handler uses to remove this view
            // once its animation ends.
            animationLayout.addView(itemView);
            itemView.setVisibility(View.INVISIBLE);
            Animation animation = WinnerAnimations.createWinnerAnimation(getContext());
            animation.setAnimationListener(new PraiseAnimationListener(itemView));
            itemView.startAnimation(animation);
        }
    }

    // 找到一个未被使用的itemview
    private RandomTextView findIdleView() {
        // Scans in pool order, so the earliest free view is reused first; returns null when all 25
        // are in use.
        for (int i = 0; i < tagViews.size(); i++) {
            RandomTextView v = tagViews.get(i);
            if (((PraiseTag) v.getTag()).inUse == false) {
                return v;
            }
        }
        return null;
    }

    class PraiseAnimationListener implements Animation.AnimationListener {
        private RandomTextView itemView;

        public PraiseAnimationListener(RandomTextView itemView) {
            this.itemView = itemView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view is not removed here. Removal is posted to recycleHandler, so it happens
            // after this animation callback has returned.
            itemView.clearAnimation();
            itemView.setVisibility(View.INVISIBLE);
            Message msg = recycleHandler.obtainMessage();
            msg.what = 1;
            msg.obj = ((PraiseTag) itemView.getTag()).timestamp;
            recycleHandler.sendMessage(msg);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
