/*
 * A Runnable that shows the SIGPAC dialog's loading row, reached through the search task's owner,
 * when mode is 0 and hides it for any other mode.
 */
package app.dialog;

import android.widget.LinearLayout;

public final class VisibilityToggler implements Runnable{

	/**
	 * Operación asociada.
	 */
	public final SigpacSearchTask owner;
	public final int mode;
	public VisibilityToggler(final SigpacSearchTask owner, int change){
		mode = change;
		this.owner = owner;
	}
	
	@Override
	public void run(){
		switch(mode){
			case 0:
				owner.owner.loadingLayout.setVisibility(LinearLayout.VISIBLE);
				return;
			default:
				owner.owner.loadingLayout.setVisibility(LinearLayout.GONE);
				return;
		}
	}
		
}
