/*
 * Checks the first feature from the import errors against its layer's area limit. If the layer
 * forbids overlaps, it also checks the feature against the stats.notFound features after
 * removeSmallHoles. A failed area check stops without saving. A real intersection shows a yes/no
 * dialog and leaves saving to its listeners. Otherwise saveFeature queues the insert, and checking
 * errors are logged and toasted.
 */
package app.edit;

import android.app.Activity;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.dialog.DialogClickHandler;
import app.dialog.LayerDialogClickListener;
import app.finisher.ImportStats;
import app.geom.FeatureUtils;
import app.geom.GeometryUtils;
import app.listeners.ModeTask;
import app.op.AsyncTask2;
import app.task2.FeatureInsertTask;

import com.vividsolutions.jts.geom.Geometry;

import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.RangeExtended;
import es.vellanor.ita.crtdrd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class OverlapCheckFinisher extends ParentFinisherBase {
	public static final Log log = LogFactory.getLog(OverlapCheckFinisher.class);

	public OverlapCheckFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

	/**
	 * Both extra accessors return the same inherited context field as the ParentFinisherBase
	 * accessors.
	 */
	public static Context getContextFourth(OverlapCheckFinisher finisher) {
		return finisher.context;
	}

	public static Context getContextFifth(OverlapCheckFinisher finisher) {
		return finisher.context;
	}

	@Override
	public final void doFinish(ImportStats stats) {
		if(stats != null && stats.errors != null && stats.errors.size() != 0){
			// The limit is read from the first error feature's layer. This runs outside the try
			// below, so an exception here reaches the caller.
			RangeExtended maxArea = ((Feature)stats.errors.get(0)).getLayer().getGeometrySizeRestriction();
	    	boolean areaValid = FeatureUtils.checkAreaRestriction(stats, maxArea, context);
	        if (! areaValid) {
	        	return;
	        }

	        StringBuffer sb = new StringBuffer();
	        try {
	        	Feature feature = (Feature)stats.errors.get(0);
	    		List notFound = stats.notFound;
	        	
	        	// When the layer allows overlaps, the && short-circuits, notFound is never
	        	// consulted, and the feature goes straight to saveFeature.
	        	if (! feature.getLayer().isAllowOverlaps() && notFound.size() > 0) {
	        		
 	        		
 	        		// SOLO verificar interseccion si  realmente hay notFound
 	        		
					// Filter out the interior interseccions
	        		List<Geometry> outerGeosIntersecting = new ArrayList();
					for (Iterator iterator = notFound.iterator(); iterator.hasNext(); ) {
						Feature ofeat = (Feature)iterator.next();
						// Cortar huecos
						Geometry outerGeom = GeometryUtils.removeSmallHoles(ofeat.getGeometry(), 0.1);
						// Only candidates whose trimmed geometry intersects the edited geometry
						// are kept. For example, three notFound features of which one intersects
						// leave one entry and trigger the dialog.
						if (feature.getGeometry().intersects(outerGeom)) {
							outerGeosIntersecting.add(outerGeom);
						}
						
					}
					
					if (outerGeosIntersecting.size() > 0) {	 // Hay interseccion real	        		
		        		ContextThemeWrapper ctw = new ContextThemeWrapper( context, android.R.style.Theme_Holo_Dialog );
						AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
						// Chain together various setter methods to set the dialog characteristics
						builder.setMessage(R.string.polygonCreationOverlaps_text)
						       .setTitle(R.string.polygonCreationOverlaps_title);
	                    builder.setPositiveButton(R.string.yes,  new LayerDialogClickListener(this, feature, outerGeosIntersecting));
	                	// The buffer is handed to the negative-button handler still empty.
	                	builder.setNegativeButton(R.string.no , new DialogClickHandler(4, this, sb));
						AlertDialog dialog = builder.create();
						dialog.show();
						// Returning here means doFinish itself never saves a feature that
						// overlaps.
						return;
					} 
	        		// Here ended the notfound-interseccion check
				}

	        	saveFeature(feature);

	        } catch (Exception e) {
	    		OverlapCheckFinisher.log.error("Error al finalizar la edici\u00ef\u00bf\u00bdn",  e);
	    		Toast.makeText(context, R.string.error_savinggeometry, Toast.LENGTH_SHORT).show();
	        }


		}
	}
	/**
	 * Does nothing for a null feature or one with no layer. Otherwise the insert runs
	 * asynchronously through ModeTask mode 11, so this returns before the feature is stored.
	 */
	public final void saveFeature(Feature feature) {
		if (feature == null || feature.getLayer() == null) {
			return;
		}
		AsyncTask2 task = new FeatureInsertTask(context);
		task.input = feature;
		new ModeTask(this, 11).execute(new AsyncTask2[]{task});
	}
}
