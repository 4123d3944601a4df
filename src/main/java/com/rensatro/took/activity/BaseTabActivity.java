/*
 * Bottom-tab host that runs each tab as a child activity of the activity group. addTab inflates a
 * tab view into mTabItemViewContainer, appends its Intent to mIntents and tags the view with its
 * index, so view position, list index and tag always match. Selecting a tab starts or looks up the
 * child activity whose id is the index string, and swaps its decor view into mActivityContent. It
 * then marks only that tab view as selected. Subclasses add tabs after super.onCreate and then
 * call setup().
 */
package com.rensatro.took.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.skinextra.SkinActivityGroup;
import com.garbenor.utils.CommonUtils;

import java.util.Vector;

public abstract class BaseTabActivity extends SkinActivityGroup {
    protected int mCurrentIndex;
    /**
     * Parallel to the children of mTabItemViewContainer: entry i is the Intent for tab i.
     */
    Vector<Intent> mIntents = new Vector<Intent>();
    protected LinearLayout mTabItemViewContainer;
    protected FrameLayout mActivityContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        mTabItemViewContainer = (LinearLayout) findViewById(R.id.viewTab);
        mActivityContent = (FrameLayout) findViewById(R.id.viewContent);
        // 5 dp of elevation, converted to pixels for the current screen density.
        ViewCompat.setElevation(mTabItemViewContainer, CommonUtils.dipToPixel(this, 5));
    }

    public void setContent(View view) {
        // Removes the previous tab's view first, so only one child's decor view is attached at a
        // time.
        mActivityContent.removeAllViews();
        mActivityContent.addView(view);
    }

    protected void addTab(Class<?> cls, int textId, int iconResId) {
        addTab(cls, textId, iconResId, null);
    }

    protected void addTab(Intent it, int textId, int iconResId) {
        addTab(it, textId, iconResId, null);
    }

    protected void addTab(Class<?> cls, int textId, int iconResId, View accessoryView) {

        Intent it = new Intent(this, cls);
        // The new tab receives a copy of this activity's extras, so data passed to the tab host
        // reaches each child.
        Intent intent = getIntent();

        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle != null) {
            it.putExtras(bundle);
        }

        addTab(it, textId, iconResId, accessoryView);
    }

    protected void addTab(Intent it, int textId, int iconResId, View accessoryView) {
        View tabItem = onCreateTabView(textId, iconResId, accessoryView);
        mTabItemViewContainer.addView(tabItem, onCreateTabLayoutParams());
        mIntents.add(it);

        tabItem.setOnClickListener(mOnClickListener);
        // Tag equals the new index, e.g. the third tab added gets tag 2. The click listener reads
        // it back.
        tabItem.setTag(mIntents.size() - 1);
    }

    public void setup() {
        // Needs at least one tab; with none, mIntents.get(0) throws IndexOutOfBoundsException.
        onTabSelected(0);
    }

    protected View onCreateTabView(int tabTextId, int tabIconResId, View accessoryView) {
        FrameLayout v = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
        TextView content = (TextView) v.findViewById(R.id.tab_item_content);
        content.setText(tabTextId);
        content.setCompoundDrawablesWithIntrinsicBounds(0, tabIconResId, 0, 0);


        if (accessoryView != null) {
            // The accessory view sits at the top centre of the tab item, moved 15 dp to the right
            // of centre.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            lp.leftMargin = CommonUtils.dipToPixel(this, 15);
            v.addView(accessoryView, lp);
        }
        return v;
    }

    public View getTabView(int position) {
        return mTabItemViewContainer.getChildAt(position);
    }


    protected LinearLayout.LayoutParams onCreateTabLayoutParams() {
        // Zero width with weight 1 gives equal widths, e.g. four tabs each take a quarter of the
        // bar.
        return new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    public void setCurrentTab(int index) {
        onTabSelected(index);
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity(mCurrentIndex);
    }

    public Activity getActivity(int index) {
        return getActivity(String.valueOf(index));
    }

    public Activity getActivity(String id) {
        return getLocalActivityManager().getActivity(id);
    }

    protected boolean onTabClicked(View tabItem, int index) {
        // By default a click on the selected tab is ignored. Overrides can return false to block a
        // switch.
        return mCurrentIndex != index;
    }

    protected void onTabChanged(int index) {
    }

    /**
     * Order matters: the content is swapped first, then selection states and mCurrentIndex are
     * updated, and onTabChanged runs last, so the hook sees the new state.
     */
    private void onTabSelected(int index) {
        setContent(getView(index));

        for (int i = 0; i < mTabItemViewContainer.getChildCount(); ++i) {
            View v = mTabItemViewContainer.getChildAt(i);
            if (v != null) {
                v.setSelected(index == i);
            }
        }
        mCurrentIndex = index;

        onTabChanged(index);
    }

    protected View getView(int index) {
        // The id is the index string, the same id that getActivity(int) uses to find this child
        // later.
        return getLocalActivityManager().startActivity(
                String.valueOf(index), mIntents.get(index)).getDecorView();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set as an Integer in addTab, so unboxing here cannot fail for views
            // added there.
            int tag = (Integer) v.getTag();
            if (onTabClicked(v, tag)) {
                onTabSelected(tag);
            }
        }
    };
}
