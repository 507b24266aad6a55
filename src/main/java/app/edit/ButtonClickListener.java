/*
 * Dialog button listener whose fixed mode picks the reaction: mode 0 closes the owner and any
 * other mode runs its delete. The clicked button index is ignored.
 */
package app.edit;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final DeleteFeatureFinisher owner;

	public ButtonClickListener(DeleteFeatureFinisher owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selected) {
		switch(mode) {
		   case 0: {
			owner.close();
			break;
		}
		   default: {
			owner.runDelete();
			break;
		}
		}
	}
}
