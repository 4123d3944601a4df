/*
 * Provides one header row built in code as a TextView. It gets the given text, a color resolved
 * from a resource id through ContextCompat, a 16sp text size and density-based padding. The same
 * view is returned from every getView call, and setText2 changes its text in place.
 */
package com.rensatro.took.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SingleRowAdapter;
import com.garbenor.utils.CommonUtils;

public class SectionHeaderAdapter extends SingleRowAdapter {
    private View headerView;
    public SectionHeaderAdapter(Context context, String text, int colorId){
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(context, colorId));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Padding is converted to pixels for the screen density: 10dp on the left, 5dp at top and
        // bottom, and none on the right.
        int horizontalPadding = CommonUtils.dipToPixel(context, 10);
        int verticalPadding = CommonUtils.dipToPixel(context, 5);
        view.setPadding(horizontalPadding, verticalPadding, 0, verticalPadding);
        headerView = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.headerView;
    }
    
    /**
     * Takes effect on the next draw, because the header view itself is mutated.
     */
    public void setText2(String text){
        ((TextView)headerView).setText(text);
    }
}
