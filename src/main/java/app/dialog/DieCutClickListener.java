/*
 * Handles both buttons of DieCutEntityDialog. Mode 0 shows progress and runs a FeatureGeometryTask
 * on the dialog's features and selected layer through ModeTask. Any other mode, or mode 0 with no
 * candidate layers, only dismisses the dialog.
 */
package app.dialog;

import android.view.View;

import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureGeometryTask;
import app.task2.LayerFeatures;

public final class DieCutClickListener implements View.OnClickListener {


	public final DieCutEntityDialog owner;
	public final int mode;

	public DieCutClickListener(DieCutEntityDialog dialog, int mode) {
		this.mode = mode;
		this.owner = dialog;
	}

	@Override
	public void onClick(final View v) {

		switch (mode) {
			case 0: {
				// With no candidate layers there is no layer to pass, so the dialog closes instead
				// of starting the task.
				if (!owner.layerAdapter.isEmpty()) {
					owner.feedbackView.showProgress();
					LayerFeatures input = new LayerFeatures();
					input.features = owner.features;
					input.layer = owner.selectedLayer;

					AsyncTask2[] tasks = new AsyncTask2[1];
					AsyncTask2 task = new FeatureGeometryTask(owner.context);
					task.input = input;
					tasks[0] = task;
					ModeTask ocl = new ModeTask(owner);
					ocl.execute(tasks);

				} else {
					owner.dismiss();
				}
				break;
			}

			default:
				owner.dismiss();
				break;
		}
	}

}
