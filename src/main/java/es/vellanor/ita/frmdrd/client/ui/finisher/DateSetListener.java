/*
 * Writes the date chosen in a DatePickerDialog into a button, as text formatted with
 * DataUtils.DATE_FORMAT.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Button button;

    public DateSetListener(Button button) {
        this.button = button;
    }

    @Override
    public final void onDateSet(DatePicker dpView, int year, int monthOfYear,
                                int dayOfMonth) {

        dpView.updateDate(year, monthOfYear, dayOfMonth);

        // Store the selected data in the button
        Calendar calendar = new GregorianCalendar();
        // Only year, month and day are set, so the time of day stays at the moment of selection.
        // monthOfYear is zero-based in both the picker and Calendar.
        calendar.set(year, monthOfYear, dayOfMonth);
        Date selectedDate = calendar.getTime();

        String dateValue = DataUtils.DATE_FORMAT.format(selectedDate);
        button.setText(dateValue);
    }
}
