// Stand-in for the time picker's picker type (obfuscated name com.jzxiang.pickerview.c.a_2).
package com.jzxiang.pickerview.c;

/** Which parts of a date the picker asks for. */
public enum a_2 {
    YEAR_MONTH
}
