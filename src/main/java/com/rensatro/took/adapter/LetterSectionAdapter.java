/*
 * Shows each string item in a simple inflated row. It reuses convertView when given, and it looks
 * up tvName on every call because no holder is kept.
 */
package com.rensatro.took.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.CommonUtils;

public class LetterSectionAdapter extends ListDataAdapter<String> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = CommonUtils.inflate(parent.getContext(), R.layout.adapter_letter_section);
        }
        ((TextView)convertView.findViewById(R.id.tvName)).setText(getItem(position));
        return convertView;
    }
}
