/*
 * Routes a click on the explode confirmation dialog: action 0 closes the finisher, and any other
 * action value runs the explode for that finisher.
 */
package app.edit;

import android.content.DialogInterface;

public final class ExplodeDialogListener implements DialogInterface.OnClickListener
{
	public final ExplodeFinisher owner;
	public final int action;
	
	public ExplodeDialogListener(ExplodeFinisher owner, int action)
	{
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) 
	{
		switch(this.action)
		{
			case 0:
			{
				this.owner.close();
				break;
			}
			default:
			{
				ExplodeFinisher.runExplode(this.owner);
				break;
			}
		}
	}
}
