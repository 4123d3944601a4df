// Stand-in for the time picker's date listener (obfuscated name com.jzxiang.pickerview.d.a).
package com.jzxiang.pickerview.d;

import com.jzxiang.pickerview.TimePickerDialog;

/** Receives the chosen time in milliseconds. */
public interface a {
    void a(TimePickerDialog dialog, long millSeconds);
}
