/*
 * Shows each item as a single TextView with its label and a leading icon, and builds the view in
 * code rather than from a layout.
 */
package com.rensatro.took.activity.home;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.CommonUtils;

public class TextIconAdapter extends ListDataAdapter<TextIconItem> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Styling is applied only when a view is created; recycled views keep it, so only the text
		// and icon are set for each row.
		if(convertView == null){
			TextView tv = new TextView(parent.getContext());
			convertView = tv;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color_text_black));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setMinHeight(CommonUtils.dipToPixel(parent.getContext(), 48));
			tv.setPadding(CommonUtils.dipToPixel(parent.getContext(), 5), CommonUtils.dipToPixel(parent.getContext(), 15), 
					CommonUtils.dipToPixel(parent.getContext(), 5), CommonUtils.dipToPixel(parent.getContext(), 15));
			tv.setCompoundDrawablePadding(CommonUtils.dipToPixel(parent.getContext(), 10));
		}
		TextIconItem item = getItem(position);
		TextView tv = (TextView) convertView;
		// label is an int, so this overload treats it as a string resource id.
		tv.setText(item.label);
		// A zero id means no drawable, so only the left side gets an icon.
		tv.setCompoundDrawablesWithIntrinsicBounds(item.drawableRes, 0, 0, 0);
		return convertView;
	}

}
