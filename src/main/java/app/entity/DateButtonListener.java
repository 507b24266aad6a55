package app.entity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;

import es.vellanor.ita.frmdrd.util.DataUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
* Comportamiento de los botones para escoger la fecha
*/
public final class DateButtonListener implements View.OnClickListener
{	
	public final FormFragment fragment;
	public final Button button;
	public final int mode;
	
	/**
	 * @param mode El comportamiento que tendrá el botón: 0 = limpiar, 1 = invocar calendario, otro = fecha actual.
	 */
	public DateButtonListener(final FormFragment fragment, final Button button, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.button = button;
	}
	@Override
	public final void onClick(View v)
	{
		switch (mode)
		{
			// Limpiar
			case 0 : 
				// Mode 0 clears the date; any mode other than 0 and 1 writes today's date.
				button.setText(null);
				break;
			// Invocar calendario
			case 1 :   			  
						
				// A new calendar holds now, so the picker opens on today. Calendar.MONTH is
				// zero-based, which DatePickerDialog also expects.
				final GregorianCalendar date = new GregorianCalendar();
   			
				final DatePickerDialog dialog = new DatePickerDialog(
					fragment.themedContext,
					new DateSetListener(button),
					date.get(Calendar.YEAR),
					date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH)
				);
   			
				dialog.show();
   			break;
   		
   		// Obtener la fecha actual
   		default:
   		
   			final Date currdate = new Date();
   			// Uses the same DATE_FORMAT as DateSetListener, so typed-in and picked dates look
   			// alike.
   			button.setText(""+DataUtils.DATE_FORMAT.format(currdate));   			
   			break;
		}		
	}
}
