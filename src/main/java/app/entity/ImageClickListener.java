/*
 * Handles clicks on an image view. Mode 0 opens the fragment's image dialog, but first asks the
 * user to confirm through a RewriteConfirmListener when the view already holds an image. Any other
 * mode opens an ImageDialog directly on the view.
 */
package app.entity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.util.DataUtils;
import app.dialog.ImageDialog;

/**
* Comportamiento de los botones de imagen
*/
public final class ImageClickListener implements View.OnClickListener
{
	public final FormFragment fragment;
	public final int mode;
	public final ImageView imageView;
	
	public ImageClickListener(final FormFragment fragment, final ImageView iv, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
		this.imageView = iv;
	}		
	@Override
	public final void onClick(View v)
	{
		switch (mode)
		{
			case 0:
   			        			
   			FormFragment f = fragment;
   			ImageView image = imageView;			
   			            						
   			// Si ya existía la imagen avisamos al usuario de que se sobreescribirá
   			if (DataUtils.existImage(image))
   			{
   				// Both buttons get a RewriteConfirmListener that holds this listener. The accept
   				// button (mode 1) can then reach the same fragment and view to open the dialog
   				// once the user confirms.
   				final AlertDialog d = new AlertDialog.Builder(f.getActivity())
    					.setTitle(R.string.rewritesignature)
    			   		.setPositiveButton(R.string.accept, new RewriteConfirmListener(this, 1))
    			   		.setNegativeButton(R.string.cancel, new RewriteConfirmListener(this, 0)).create();
                
    			d.show();
   			}
   				
   			else
   			{	   
   				FormFragment.showImageDialog(f,image);
   			}
   		
   			break;
   		
   		default:
   			new ImageDialog(fragment.getActivity(),imageView).show();
   			break;
		}
	}
}
