/*
 * Handles the buttons next to a date field, which is the target view given at construction. Action
 * 0 opens a date picker preset to today, action 1 fills in today's date, and any other action
 * clears the field. Dates are written as text in DataUtils.DATE_FORMAT.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateFieldClickListener implements View.OnClickListener {
    public final View target;

    public final int action;
    public final RenraNexFinisher host;

    public DateFieldClickListener(final RenraNexFinisher host, TextView textView, int action) {
        this.action = action;
        this.host = host;
        target = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
                // adjustment is needed. DateSetListener writes the picked date into the target,
                // which must be a Button.
                Calendar calendar = new GregorianCalendar();
                new DatePickerDialog(host.themeWrapper, new DateSetListener((Button) target),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)).show();
                break;
            case 1:
                Date date = new Date();
                String dateValue = DataUtils.DATE_FORMAT.format(date);
                ((Button) target).setText(dateValue + "");
                break;
            default:
                if (target != null) {
                    // Button extends TextView, so a Button target is cleared by this first branch.
                    if (target instanceof TextView) {
                        ((TextView) target).setText(null);
                    } else if (target instanceof Button) {
                        ((Button) target).setText(null);
                    } else if (target instanceof Spinner) {
                        ((Spinner) target).setSelection(0);
                    }
                }
                break;
        }
    }
}
