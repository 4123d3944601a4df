/*
 * Wraps another ListAdapter so that each of its rows sits inside a SwipeLayout revealing a delete
 * view. getView inflates or reuses the swipe container and passes it to swipeHelper. It then
 * styles the delete view, tags it with the row's item, and lets the wrapped adapter fill or rebind
 * the inner row. Clicks on the delete view reach onClick, which calls closeSwipe when closeOnClick
 * is set and then forwards the view to the client listener. Header queries are passed on to the
 * wrapped adapter when it implements HeaderViewProvider.
 */
package com.rensatro.took.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.TKApplication;
import com.daimajia.swipe.SwipeLayout;
import com.garbenor.adapter.HeaderViewProvider;
import com.garbenor.adapter.ListAdapterWrapper;
import com.garbenor.utils.CommonUtils;

public class SwipeDeleteAdapter extends ListAdapterWrapper implements View.OnClickListener,
        com.daimajia.swipe.b.a, com.daimajia.swipe.b.b, HeaderViewProvider {
    private String swipeText;
    /**
     * Kept alongside the superclass reference so the header methods can test its type.
     */
    private ListAdapter wrappedAdapter;
    private SwipeEnabler swipeEnabler;
    private View.OnClickListener clickListener;
    /**
     * Zero is treated as unset, and the layout's own delete background then stays.
     */
    private int deleteBackgroundColor;
    private com.daimajia.swipe.a.a swipeHelper;
    /**
     * Set true in the constructor and not changed here, so every delete click calls closeSwipe
     * before the listener runs.
     */
    private boolean closeOnClick;

    public SwipeDeleteAdapter(ListAdapter adapter) {
        super(adapter);
        this.swipeHelper = new com.daimajia.swipe.a.a(this);
        this.closeOnClick = true;
        this.wrappedAdapter = adapter;
    }

    public SwipeDeleteAdapter setSwipeEnabler(SwipeEnabler swipeEnabler){
        this.swipeEnabler = swipeEnabler;
        return this;
    }

    public SwipeDeleteAdapter setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
        return this;
    }

    /**
     * Resolves the text through the application instance, so callers need no Context.
     */
    public SwipeDeleteAdapter setSwipeText(int resId){
        return setSwipeText(TKApplication.getInstance().getString(resId));
    }

    public SwipeDeleteAdapter setSwipeText(String text){
        this.swipeText = text;
        return this;
    }

    @Override
    public boolean isHeader(int position) {
        // False whenever the wrapped adapter does not provide headers.
        return this.wrappedAdapter instanceof HeaderViewProvider && ((HeaderViewProvider) this.wrappedAdapter).isHeader(position);
    }

    @Override
    public View getHeaderView(View convertView, int position, int type, ViewGroup viewGroup) {
        // Returns null when the wrapped adapter does not implement HeaderViewProvider.
        return this.wrappedAdapter instanceof HeaderViewProvider ? ((HeaderViewProvider) this.wrappedAdapter).getHeaderView(convertView, position, type, viewGroup) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = CommonUtils.inflate(parent.getContext(), R.layout.adapter_swipe);
            this.swipeHelper.a(convertView, position);
        } else {
            this.swipeHelper.b(convertView, position);
            this.swipeHelper.a();
        }

        SwipeLayout tSwipeLayout = (SwipeLayout)convertView;
        View deleteView = convertView.findViewById(R.id.viewDelete);
        TextView swipeView = (TextView)convertView.findViewById(R.id.swipe_show_view_tv);
        if (this.deleteBackgroundColor != 0) {
            deleteView.setBackgroundColor(this.deleteBackgroundColor);
        }
        // An empty or null swipe text leaves the layout's default label in place.
        if(!TextUtils.isEmpty(swipeText)){
            swipeView.setText(swipeText);
        }

        deleteView.setOnClickListener(this);
        // The item is stored rather than the position, so the shared click listener can tell which
        // row was clicked from the view's tag.
        deleteView.setTag(this.getItem(position));
        // Without an enabler, the swipe-enabled flag on the layout is left untouched.
        if(swipeEnabler != null){
            tSwipeLayout.setSwipeEnabled(swipeEnabler.isSwipeEnabled(position));
        }

        // the wrapped adapter's row is the second child of the swipe layout
        View childAt = tSwipeLayout.getChildAt(1);
        // A fresh container has no inner row yet, so the wrapped adapter's view is added. A
        // recycled container passes its existing child back, and the returned view is ignored, so
        // the wrapped adapter must rebind that child in place.
        if(childAt == null){
            tSwipeLayout.addView(super.getView(position, childAt, tSwipeLayout));
        }else{
            super.getView(position, childAt, tSwipeLayout);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (this.closeOnClick) {
            this.closeSwipe();
        }

        if (clickListener != null) {
            clickListener.onClick(v);
        }

    }

    public void closeSwipe(){
        swipeHelper.a();
    }

    @Override
    public int c(int position) {
        return R.id.sl;
    }

    /**
     * Lets callers decide, per position, whether a row can be swiped.
     */
    public interface SwipeEnabler{
         boolean isSwipeEnabled(int position);
    }
}
