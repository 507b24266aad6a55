package com.google.android.material.datepicker;

/**
 * Which selector a date picker calendar shows: 1 the day grid, 2 the year list. The header
 * toggle (ClickListener mode 4) switches between them through setSelector.
 */
public class DatePickerCalendar {
    public int selector;

    public void setSelector(int selector) {
        this.selector = selector;
    }
}
