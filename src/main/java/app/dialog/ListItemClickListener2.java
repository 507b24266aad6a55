/*
 * Copies the clicked list entry into the owner's label expression field; both branches of the mode
 * switch do the same, so mode changes nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ListItemClickListener2 implements DialogInterface.OnClickListener {

	public final int mode;
	public final ImportDialogHolder owner;
	public final List items;

	public ListItemClickListener2(ImportDialogHolder importFileDialog,
			ArrayList others, int id) {
		this.mode = id;
		this.owner = importFileDialog;
		this.items = others;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		switch (mode) {
		case 0:
			// The cast requires every item in the list to be a CharSequence.
			this.owner.labelExpressionEditText.setText((CharSequence) items.get(arg1));
			break;
		
		default:
			this.owner.labelExpressionEditText.setText((CharSequence) items.get(arg1));
			break;
		}

	}

}
