/*
 * Shows the search dialog's loading layout for mode 0 and hides it for any other mode.
 * SigpacSearchTask posts it to the main looper before and after a search.
 */
package app.dialog;

import android.view.View;

/**
 * Runnable for controlling the visibility of the loading layout.
 */
public final class VisibilityRunnable implements Runnable {
	
	public final int mode;
	public final SigpacSearchTask task;
	
	@Override
	public void run() {
		switch (mode) {
			case 0:
				task.owner.loadingLayout.setVisibility(View.VISIBLE);
				break;
			default:
				task.owner.loadingLayout.setVisibility(View.GONE);
				break;
		}
	}
	
	public VisibilityRunnable(SigpacSearchTask task, int mode) {
		this.mode = mode;
		this.task = task;
	}
}
