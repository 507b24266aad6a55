package app.entity;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.Date;
import java.util.GregorianCalendar;

/**
* Listener de la fecha del calendario
*/
public final class DateSetListener implements DatePickerDialog.OnDateSetListener
{		
	public final Button button;
	
	/**
	 * @param button El botón en el que se muestra la fecha escogida
	 */
	public DateSetListener(final Button button)
	{
		super();
		this.button = button;
	}
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
	{
		view.updateDate(year, monthOfYear, dayOfMonth);
		
		final GregorianCalendar calendar = new GregorianCalendar();
				
		// set() keeps the current time of day. monthOfYear is zero-based, as Calendar expects,
		// e.g. 0 for January.
		calendar.set(year,monthOfYear,dayOfMonth);
		
		final Date date = calendar.getTime();
		
		// Same shared DATE_FORMAT as the "today" button.
		final String dateFormat = DataUtils.DATE_FORMAT.format(date);
		
		button.setText(dateFormat);
	}
}
