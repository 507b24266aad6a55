package com.google.android.material.datepicker;

/**
 * Which selector a date picker calendar shows: 1 the day grid, 2 the year list. The header
 * toggle (ClickListener mode 4) switches between them through h.
 */
public class m_2 {
    public static final int DAY = 1;
    public static final int YEAR = 2;

    public int g = DAY;

    public void h(int selector) {
        this.g = selector;
    }
}
