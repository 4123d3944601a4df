// Stand-in for the time picker's com.jzxiang.pickerview.TimePickerDialog: a list of months to choose from.
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Dialog listing each month from the earliest to the latest time; a person taps one, then the sure button. */
public class TimePickerDialog extends DialogFragment {

    /** Builder of the dialog. */
    public static class a {
        private com.jzxiang.pickerview.d.a listener;
        private String cancelText = "Cancel", sureText = "OK", title = "", yearLabel = "", monthLabel = "";
        private long min, max = System.currentTimeMillis(), current = System.currentTimeMillis();
        private int themeColor = 0xFF2196F3, normalColor = Color.GRAY, selectedColor = Color.BLACK, textSize = 16;
        private com.jzxiang.pickerview.c.a_2 type = com.jzxiang.pickerview.c.a_2.YEAR_MONTH;

        public a a(com.jzxiang.pickerview.d.a l) { listener = l; return this; }
        public a a(String s) { cancelText = s; return this; }
        public a b(String s) { sureText = s; return this; }
        public a c(String s) { title = s; return this; }
        public a d(String s) { yearLabel = s; return this; }
        public a e(String s) { monthLabel = s; return this; }
        /** Wheels wrap around when cyclic; a list does not, so this changes nothing here. */
        public a a(boolean cyclic) { return this; }
        public a a(long millis) { min = millis; return this; }
        public a b(long millis) { max = millis; return this; }
        public a c(long millis) { current = millis; return this; }
        public a a(int color) { themeColor = color; return this; }
        /**
         * The type is stored but never read, so the list always shows months; in the library it
         * picks which wheels (year, month, day, hour, minute) appear.
         */
        public a a(com.jzxiang.pickerview.c.a_2 t) { type = t; return this; }
        public a b(int color) { normalColor = color; return this; }
        public a c(int color) { selectedColor = color; return this; }
        public a d(int sp) { textSize = sp; return this; }

        public TimePickerDialog a() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            // The selection starts at midnight on the first of current's month, and a tapped row
            // sets it to that row's month start, so the sure button always hands the listener a
            // month start.
            dialog.selected = monthStart(current);
            return dialog;
        }
    }

    private a config;
    private long selected;
    private final List<TextView> rows = new ArrayList<>();

    private static long monthStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text(config.title, Color.WHITE, config.themeColor));
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStart(config.min));
        for (long end = monthStart(config.max); c.getTimeInMillis() <= end; c.add(Calendar.MONTH, 1)) {
            final long month = c.getTimeInMillis();
            TextView row = text(c.get(Calendar.YEAR) + config.yearLabel + (c.get(Calendar.MONTH) + 1) + config.monthLabel, 0, 0);
            row.setTag(month);
            row.setOnClickListener(v -> {
                selected = month;
                paintRows();
            });
            rows.add(row);
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(getContext());
        TextView cancel = text(config.cancelText, config.themeColor, 0);
        cancel.setOnClickListener(v -> dismiss());
        TextView sure = text(config.sureText, config.themeColor, 0);
        sure.setOnClickListener(v -> {
            if (config.listener != null) {
                config.listener.a(this, selected);
            }
            dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        paintRows();
        return root;
    }

    private TextView text(String s, int color, int background) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(config.textSize);
        t.setPadding(0, 16, 0, 16);
        if (color != 0) {
            t.setTextColor(color);
        }
        if (background != 0) {
            t.setBackgroundColor(background);
        }
        return t;
    }

    private void paintRows() {
        for (TextView row : rows) {
            row.setTextColor((long) row.getTag() == selected ? config.selectedColor : config.normalColor);
        }
    }
}
