/*
 * Shows the field's extended hint in a short toast when the view is clicked, using the fragment's
 * activity as the toast context.
 */
package app.entity;

import android.view.View;
import android.widget.Toast;

import es.vellanor.ita.frmdrd.client.ui.form.Field;

public final class HintToastListener implements View.OnClickListener
{
	public final int mode;
	public final Field field;
	public final FormFragment fragment;
	
	public HintToastListener(final FormFragment fragment, final Field field, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.field = field;
	}
	@Override
	public final void onClick(View v)
	{
		// Both branches make the same call, so the value of mode does not change what the user
		// sees.
		switch(mode)
		{
			// Visualizamos el hint extendido
			case 0:
					Toast.makeText(fragment.getActivity(), field.getExtendedHint(), Toast.LENGTH_SHORT).show();
					
				break;
			
			// También se visualiza el hint extendido
			default:
					Toast.makeText(fragment.getActivity(), field.getExtendedHint(), Toast.LENGTH_SHORT).show();
				
				break;
		}
	}	
}
