/*
 * Shows the photos of one friend-circle record full screen in a swipeable pager, starting at the
 * index passed in the launch extras. onCreate reads the extras that buildArguments builds, sets up
 * the pager and its page counter, then creates the long-press options dialog and a gesture
 * detector. Every touch goes through the gesture detector first, so a confirmed single tap closes
 * the screen. A long press on the visible photo opens options to save it from the image disc cache
 * or to report the record.
 */
package com.rensatro.took.friendcircle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.rensatro.took.friendcircle.FriendCircleHelper;
import com.rensatro.took.friendcircle.GestureListener;
import com.rensatro.took.friendcircle.model.FriendCircleRecord;
import com.rensatro.took.skinextra.ISkinCompatActivity;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.common.menu.MenuItem2;
import com.garbenor.common.menu.MenuAdapter;
import com.framework.core.AppContext;
import com.framework.core.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class LookPicActivity extends ISkinCompatActivity implements ViewPager.OnPageChangeListener,
        GestureDetector.OnDoubleTapListener, View.OnLongClickListener {

    /**
     * Start index from the extras; it is only read during setup, and later page changes are
     * tracked by the pager itself.
     */
    private int           position;
    private FriendCircleRecord    record;
    private ViewPager     viewPager;
    private TextView      indicatorView;
    private PhotoPagerAdapter adapter;


    // 长点的弹出选项
    private Dialog       optionsDialog;

    /**
     * Sees every touch through dispatchTouchEvent; this activity is its double-tap listener, which
     * is how single-tap confirmations reach it.
     */
    private GestureDetector gestureDetector;

    @Override
    protected void onInitAttribute(BaseActivity.ScreenParams config) {
        super.onInitAttribute(config);
        config.addBackButton = true;
        config.hasTitle = false;
        config.layoutId = R.layout.activity_lookpic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, which sizes the adapter and the counter from the record.
        parseIntent();
        initViews();

        optionsDialog = createOptionsDialog();
        gestureDetector = new GestureDetector(this, new GestureListener());
        gestureDetector.setOnDoubleTapListener(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Keys match buildArguments. A missing position falls back to the first photo, but a
        // missing record stops creation with an exception.
        position = intent.getIntExtra("key_pos", 0);
        record = (FriendCircleRecord) intent.getSerializableExtra("key_record");
        if (record == null) {
            throw new IllegalArgumentException("record是必传参数，可以参考getBundle()");
        }
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);

        indicatorView = (TextView) findViewById(R.id.tvPos);

        adapter = new PhotoPagerAdapter();
        // The page count is the photo count taken once here.
        adapter.setCount(record.getPhotos().size());
        viewPager.setAdapter(adapter);

        // The counter is 1-based: starting at position 2 of 5 photos, it is formatted with 3 and
        // 5.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);

        indicatorView.setText(getString(R.string .look_pic_indicator, position + 1, record.getPhotos().size()));
    }


    @Override
    public void onPageSelected(int arg0) {
        indicatorView.setText(getString(R.string.look_pic_indicator, arg0 + 1, record.getPhotos().size()));
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public boolean onLongClick(View v) {
        // The pager keeps neighbouring pages alive with the same listener, so only a press on the
        // current page's view opens the dialog; returning false otherwise lets the press be
        // handled elsewhere.
        if (v == adapter.getViewAt(viewPager.getCurrentItem())) {
            optionsDialog.show();
            return true;
        }
        return false;
    }

    private Dialog createOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MenuAdapter menuAdapter = new MenuAdapter(this);
        menuAdapter.addItem(new MenuItem2(0, R.string.look_pic_save));
        menuAdapter.addItem(new MenuItem2(1, R.string.look_pic_complain));
        menuAdapter.addItem(new MenuItem2(2, R.string.cancel));
        builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 saves the current photo by loading the cached file for its URL from the
                // image loader's disc cache, index 1 reports the whole record by its id, and index
                // 2 only closes the dialog.
                if (which == 0) {
                    FriendCircleHelper.saveBitmap(TKApplication.loadBitmap(AppContext.getImageLoader().getDiscCache().get
                            (record.getPhotos().get(viewPager.getCurrentItem()).getPic()).getAbsolutePath()),
                            LookPicActivity.this);
                } else if (which == 1){
                    FriendCircleHelper.getInstance().showReportDialog(LookPicActivity.this, record.getId());
                }
            }
        });
        return builder.create();
    }

    /**
     * Builds the extras that open this activity on the given photo of the record.
     */
    public static Bundle buildArguments(int position, FriendCircleRecord record) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_pos", position);
        bundle.putSerializable("key_record", record);
        return bundle;
    }

    private class PhotoPagerAdapter extends CommonPagerAdapter {

        @Override
        protected View createView(View reuseView, int position, ViewGroup parent) {
            // Layout params and the long-click listener are set only on new views, and reused
            // views keep them, while the image is loaded again for every position.
            View view = reuseView;
            if (view == null) {
                PhotoView photoView = new PhotoView(LookPicActivity.this);
                view = photoView;
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoView.setOnLongClickListener(LookPicActivity.this);
            }
            AppContext.loadImage((ImageView) view, record.getPhotos().get(position).getPic(), R.mipmap.default_avatar);
            return view;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fed before normal dispatch with its result ignored, so pinch and pan still reach the
        // PhotoView.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Any confirmed single tap, even one on a photo, closes the viewer.
        finish();
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
