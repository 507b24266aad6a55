/*
 * Handles the overwrite confirmation built by ImageClickListener. Mode 0 just closes it, and any
 * other mode opens the image dialog and then closes it.
 */
package app.entity;

import android.content.DialogInterface;

/**
* Comportamiento de los botones de la ventana de confirmación de sobreescritura de imagen
*/
public final class RewriteConfirmListener implements DialogInterface.OnClickListener
{
	public final ImageClickListener imageListener;
	public final int mode;
	
	public RewriteConfirmListener(final ImageClickListener imageListener, final int mode)
	{
		this.mode = mode;
		this.imageListener = imageListener;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (mode)
		{
			// Cancelar
   		case 0:
   			    			
   			dialog.cancel();
   			break;
   			
   		// Aceptar
   		default:
   			ImageClickListener listener = imageListener;
      		
      		// Takes the fragment and view from the stored listener, so the image dialog targets
      		// the view that was clicked.
      		FormFragment.showImageDialog(listener.fragment, listener.imageView);                	
   			
   			dialog.cancel();
   			break;
		}
	}
}
