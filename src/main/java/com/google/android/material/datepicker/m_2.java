package com.google.android.material.datepicker;

/**
 * Which selector a date picker calendar shows: 1 the day grid, 2 the year list. The header
 * toggle (ClickListener mode 4) switches between them through h.
 */
public class m_2 {
    public int g;

    public void h(int selector) {
        this.g = selector;
    }
}
