/*
 * Renders each McInfoList as a card row with a title and four text lines, reusing recycled row
 * views. The fourth line passes through highlightAfterColon, which colours the text from the first
 * full-width colon to the end in light blue.
 */
package com.rensatro.took.activity.merchantcenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.McInfoList;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.CommonUtils;

public class MerchantCenterAdapter extends ListDataAdapter<McInfoList> {

    /**
     * Used both to inflate rows and to resolve the highlight colour.
     */
    private Context context;

    MerchantCenterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view to reuse. Its text views are looked
        // up again by id on every call.
        if (convertView == null) {
            convertView = CommonUtils.inflate(context, R.layout.adapter_merchant_center);
        }
        TextView title = (TextView) convertView.findViewById(R.id.merchant_center_tv_title);
        TextView dataOne = (TextView) convertView.findViewById(R.id.merchant_center_tv_one);
        TextView dataTwo = (TextView) convertView.findViewById(R.id.merchant_center_tv_two);
        TextView dataThree = (TextView) convertView.findViewById(R.id.merchant_center_tv_three);
        TextView dataFour = (TextView) convertView.findViewById(R.id.merchant_center_tv_four);
        McInfoList mcInfoList = getItem(position);
        title.setText(mcInfoList.title);
        dataOne.setText(mcInfoList.dataOne);
        dataTwo.setText(mcInfoList.dataTwo);
        dataThree.setText(mcInfoList.dataThree);
        // Only the fourth line is highlighted. If its text has no full-width colon, that line
        // shows blank rather than the plain text.
        dataFour.setText(highlightAfterColon(mcInfoList.dataFour));
        return convertView;
    }

    /**
     * 从字符串中找到中文冒号，并将从中文冒号开始的字符串高亮；没有中文冒号时返回空串
     */
    private CharSequence highlightAfterColon(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("：")) {
                SpannableStringBuilder stateBuilder = new SpannableStringBuilder(content);
                // Example: for "Total：120" the colon sits at index 5 and the length is 9, so
                // characters 5 to 8 (the colon and the number) turn blue. SPAN_EXCLUSIVE_INCLUSIVE
                // lets text appended at the end take the colour too.
                int startIndex = content.indexOf("：");
                int endIndex = content.length();
                stateBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_light_blue)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return stateBuilder;
            }
        }
        return "";
    }
}
