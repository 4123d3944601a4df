/*
 * Runs each page of a ViewPager as a child activity under a LocalActivityManager and shows that
 * activity's decor view as the page. The manager is created in onCreate, receives every lifecycle
 * call the host gets, and stores its state under "android:states". Subclasses add pages with
 * addPage or addPageIntent during onCreate. The pager is then built in onPostCreate, and only when
 * at least one page exists. Each page's id is its index as a string, which lets getCurrentActivity
 * find the child for the selected page.
 */
package com.rensatro.took.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rensatro.took.skinextra.ISkinCompatActivity;

import java.util.ArrayList;
import java.util.List;

abstract public class BasePagerActivity extends ISkinCompatActivity {

    /**
     * The second constructor argument, false, lets more than one child activity be running at
     * once.
     */
    private LocalActivityManager activityManager;
    private List<View> pageViews;
    /**
     * Filled by bindTabs. Titles are used only when there are as many titles as pages.
     */
    private List<String> pageTitles;
    /**
     * Index of the selected page, updated by the page-change listener.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageViews = new ArrayList<>();
        pageTitles = new ArrayList<>();

        activityManager = new LocalActivityManager(this, false);

        // Restores the child activities from the bundle that onSaveInstanceState stored under the
        // same key.
        Bundle localActivityState = null;
        if (savedInstanceState != null) {
            localActivityState = savedInstanceState.getBundle("android:states");
        }
        activityManager.dispatchCreate(localActivityState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle localActivityState = activityManager.saveInstanceState();
        if (localActivityState != null) {
            outState.putBundle("android:states", localActivityState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes isFinishing so the child activities are finished together with the host.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so pages added there are already in pageViews.
        setupPager();
    }

    public Activity getCurrentActivity() {
        // Page ids are index strings, e.g. page 2 is looked up as "2".
        return activityManager.getActivity(String.valueOf(currentPage));
    }

    protected void addPage(Class<?> actCls, Bundle ext) {
        Intent intent = new Intent(this, actCls);
        if (ext != null) {
            intent.putExtras(ext);
        }
        addPageIntent(intent);
    }

    protected void addPageIntent(Intent intent) {
        // The id is the list size before the add, so the first page gets "0" and the second gets
        // "1". This keeps ids equal to pager positions. The child activity is started at once, not
        // when its page is first shown.
        pageViews.add(createPageView(String.valueOf(pageViews.size()), intent));
    }

    protected void bindTabs(TabLayout tab, List<String> titles) {
        // Titles are appended on each call, so calling this twice makes the count differ from the
        // page count and drops the titles.
        tab.setupWithViewPager(getPager());
        pageTitles.addAll(titles);
    }

    protected void setupPager() {
        // With no pages, no adapter or listener is installed and currentPage stays at its default.
        if (pageViews.size() > 0) {
            getPager().setAdapter(new PageAdapter());
            getPager().setCurrentItem(0);
            // Set directly because the page-change listener is attached only after this and does
            // not report the initial page.
            setCurrentPage(0);
            getPager().setOnPageChangeListener(new PageChangeListener());
        }
    }

    protected abstract ViewPager getPager();

    private View createPageView(String id, Intent intent) {
        return activityManager.startActivity(id, intent).getDecorView();
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its view, as returned by instantiateItem.
            return arg0 == arg1;
        }

        public CharSequence getPageTitle(int position) {
            // Example: 3 pages and 2 titles fall through to PagerAdapter's default, which returns
            // null.
            if (pageTitles.size() == pageViews.size()) {
                return pageTitles.get(position);
            }
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is reused. destroyItem only detaches it, so the child activity
            // keeps running while the page is off screen.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    protected void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    private class PageChangeListener implements
            ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            setCurrentPage(position);
        }
    }
}
