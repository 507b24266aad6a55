/*
 * Confirms and runs the splitting of geometry collections into separate features. doFinish keeps
 * the not-found features in items and shows a yes/no dialog whose buttons are
 * ExplodeDialogListener instances with actions 1 and 0. Accepting calls runExplode, which feeds
 * items to a GeometryCollectionSplitTask run through ModeTask with code 13.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;

import app.finisher.ImportStats;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.GeometryCollectionSplitTask;

import es.vellanor.ita.crtdrd.R;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ExplodeFinisher extends ListHolderFinisherBase 
{
	public static final Log log = LogFactory.getLog(ExplodeFinisher.class);

	public ExplodeFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	@Override
	public final void doFinish(ImportStats importStats) 
	{
		// Null stats or an empty not-found list shows no dialog and leaves items unchanged.
		if(importStats != null && importStats.notFound != null && importStats.notFound.size() != 0)
		{
			this.items = importStats.notFound;
			
			try // Crea un AlertDialog para confirmar si se quiere continuar con el explode
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
				builder.setMessage(R.string.explode_question);
				builder.setPositiveButton(R.string.accept, new ExplodeDialogListener(this, 1));
                builder.setNegativeButton(R.string.cancel, new ExplodeDialogListener(this, 0));
				this.dialog = builder.create();
                this.dialog.show();
			}
			catch(Exception e)
			{
				log.error("Error al finalizar la edición", e);
			}
		}
	}

	/**
	 * Static, so the finisher is passed in explicitly; it reads items as set by doFinish, so it
	 * must follow a doFinish call that had features.
	 */
	public static void runExplode(ExplodeFinisher finisher)
	{
        // Se crea la tarea para dividir las geometrías y se liga a este finisher
		final AsyncTask2 splitTask = new GeometryCollectionSplitTask(finisher.context);
		splitTask.input = finisher.items;
		new ModeTask(finisher, 13).execute(new AsyncTask2[]{splitTask});
	}
}
