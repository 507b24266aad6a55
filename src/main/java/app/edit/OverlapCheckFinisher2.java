/*
 * Validates an edited feature and saves it as an update. doFinish expects the original feature
 * first in notFound and the edited one first in errors. It checks the layer's size restriction,
 * then, when the edited feature's layer disallows overlaps, sums the area the edited geometry
 * shares with each feature in imported. An overlap above 2 m² stops the save; otherwise an
 * UpdateFeatureTask receives the before/after pair through ModeTask with code 8.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;
import android.widget.Toast;

import app.finisher.ImportStats;
import app.geom.FeatureUtils;
import app.geom.GeometryUtils;
import app.listeners.CancelListener;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeaturePair;
import app.task2.UpdateFeatureTask;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.RangeExtended;
import es.vellanor.ita.crtdrd.R;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class OverlapCheckFinisher2 extends ActionModeFinisher
{
	public static final Log log = LogFactory.getLog(OverlapCheckFinisher2.class);

	public OverlapCheckFinisher2(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	@Override
	public final void doFinish(ImportStats importStats)
	{
		// Both lists must be non-empty because the first entry of each is read; otherwise the
		// method does nothing.
		if(importStats != null && importStats.notFound != null && importStats.notFound.size() != 0 && importStats.errors != null && importStats.errors.size() != 0) // primero verifica el área máxima
		{	
			final RangeExtended maxAreaM2 = ((Feature) importStats.notFound.get(0)).getLayer().getGeometrySizeRestriction();
			if(FeatureUtils.checkAreaRestriction(importStats, maxAreaM2, context) == false)
			{
				return;
			}

			// The overlap check is skipped when the layer allows overlaps or imported is null or
			// empty, and the update then goes ahead directly.
			if (!((Feature) importStats.errors.get(0)).getLayer().isAllowOverlaps() && // busca solapes
					importStats.imported != null &&
					importStats.imported.size() > 0) 
			{

				Geometry currentFeatureGeom = ((Feature) importStats.errors.get(0)).getGeometry();
				double intersectedArea = 0.0;

				for (Feature recentFeature : (List<Feature>) importStats.imported) 
				{
					// This uses JTS intersects(), so a feature that fully contains or lies inside
					// adds its shared area, while one that only touches adds no area.
					if (currentFeatureGeom.intersects(recentFeature.getGeometry())) 
					{
						intersectedArea += GeometryUtils.getArea2(currentFeatureGeom.intersection(recentFeature.getGeometry()), "m2");
					}
				}
				
				// Any positive overlap is reported, but only more than 2 m² blocks: for example,
				// 1.5 m² shows the toast and continues to the update, while 3.0 m² shows the toast
				// and the rule dialog and then returns.
				if (intersectedArea > 0.0) 
				{
					Toast.makeText(context, context.getResources().getString(R.string.overlap) + " " + intersectedArea + " m2", Toast.LENGTH_LONG).show();
				}
				if (intersectedArea > 2.0) 
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.overlap_rule);
					builder.setMessage(R.string.overlapping_not_allowed)
					.setPositiveButton(R.string.accept, new CancelListener(this, 13));
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					return;
				}
			}

			// Only the first entry of each list is used, so any extra entries are ignored.
			final AsyncTask2 updateTask = new UpdateFeatureTask(context);
			final FeaturePair pair = new FeaturePair();
			pair.before = (Feature) importStats.notFound.get(0);
			pair.after = (Feature) importStats.errors.get(0);
			updateTask.input = pair;
			new ModeTask(this, 8).execute(new AsyncTask2[]{updateTask});
		}
	}
}
