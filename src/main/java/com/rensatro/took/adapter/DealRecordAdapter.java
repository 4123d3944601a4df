/*
 * Renders DealRecord rows, each showing the price with a leading minus, the store name, a clock
 * time and a relative date label. A record's time is a string of epoch seconds. Every helper
 * parses it and multiplies by 1000 to get milliseconds before formatting or comparing. getView
 * picks the date label by checking today, then yesterday, then this week, and finally falls back
 * to a full date, so the order of those checks decides which label wins.
 */
package com.rensatro.took.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatro.took.R;
import com.rensatro.took.model.DealRecord;
import com.garbenor.adapter.ListDataAdapter;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DealRecordAdapter extends ListDataAdapter<DealRecord> {
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Context context;

    public DealRecordAdapter(Context context) {
        this.context = context;
        // Both formatters use the device's default locale and time zone, as does the Calendar in
        // weekdayName, so all labels agree on which day a record falls in.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealRecord item = getItem(position);
        if (convertView == null) {
            convertView = inflateWithHolder(ViewHolder.class, convertView, this.context, R.layout.adapter_deal_record);
        }
        // The cast relies on the row view carrying a ViewHolder as its tag, which recycled views
        // keep.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The minus is prepended as text, so a price of 12.5 shows as "-12.5".
        holder.moneyText.setText(String.valueOf("-" + item.price));
        holder.storeNameText.setText(item.name);
        holder.timeText.setText(formatTime(item.time));
        // An empty time must be caught here, because the isToday, isYesterday and isThisWeek
        // helpers parse the string without an empty check.
        if (TextUtils.isEmpty(item.time)) {
            holder.dateText.setText("");
        } else if (isToday(item.time)) {
            holder.dateText.setText(R.string.the_today);
        } else if (isYesterday(item.time)) {
            holder.dateText.setText(R.string.the_yesterday);
        } else if (isThisWeek(item.time)) {
            // Reached only when the time is neither today nor yesterday, so dates earlier this
            // week show a weekday name.
            holder.dateText.setText(weekdayName(item.time));
        } else {
            holder.dateText.setText(formatDate(item.time));
        }
        return convertView;
    }

    private String formatTime(String second) {
        if (TextUtils.isEmpty(second))
            return "";

        // Converts seconds to milliseconds: "60" becomes 60000, one minute after the epoch.
        long time = Long.parseLong(second) * 1000;
        return timeFormat.format(new Date(time));
    }

    private String formatDate(String second) {
        if (TextUtils.isEmpty(second))
            return "";

        long time = Long.parseLong(second) * 1000;
        return dateFormat.format(new Date(time));
    }

    /**
     * Unlike formatTime and formatDate, these helpers assume a non-empty numeric string, and
     * getView calls them only after its empty check.
     */
    private boolean isToday(String second) {
        long time = Long.parseLong(second) * 1000;
        return DateUtils.isToday(time);
    }

    private boolean isYesterday(String second) {
        long time = Long.parseLong(second) * 1000;
        return DateUtils.isYesterday(time);
    }

    private boolean isThisWeek(String second) {
        long time = Long.parseLong(second) * 1000;
        return DateUtils.isThisWeek(time);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK to a weekday string from resources. Any value outside the seven
     * cases leaves the empty string.
     */
    private String weekdayName(String second) {
        long time = Long.parseLong(second) * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String result = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                result = context.getString(R.string.the_sunday);
                break;
            case Calendar.SATURDAY:
                result = context.getString(R.string.the_saturday);
                break;
            case Calendar.FRIDAY:
                result = context.getString(R.string.the_friday);
                break;
            case Calendar.THURSDAY:
                result = context.getString(R.string.the_thursday);
                break;
            case Calendar.WEDNESDAY:
                result = context.getString(R.string.the_wednesday);
                break;
            case Calendar.TUESDAY:
                result = context.getString(R.string.the_tuesday);
                break;
            case Calendar.MONDAY:
                result = context.getString(R.string.the_monday);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each field is tied by its annotation to a view id in the deal record row layout.
     */
    private static class ViewHolder {
        @net.tsz.afinal.a.a.c(a = R.id.deal_record_date)
        TextView dateText;
        @net.tsz.afinal.a.a.c(a = R.id.deal_record_time)
        TextView timeText;
        @net.tsz.afinal.a.a.c(a = R.id.deal_record_money)
        TextView moneyText;
        @net.tsz.afinal.a.a.c(a = R.id.deal_record_store_name)
        TextView storeNameText;
    }
}
