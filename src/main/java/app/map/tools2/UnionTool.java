/*
 * Passes the features it is given to the union finisher that ConfiguredFinisherFactory supplies
 * for the layer. performAction fetches that finisher with the layer, activity, feedback view and
 * action mode, places the incoming list in a fresh ImportStats, and calls doFinish, which does all
 * further work.
 */
package app.map.tools2;

import app.finisher.ImportStats;
import app.finisher2.ConfiguredFinisherFactory;
import app.layer.LayerTocController;
import app.listeners.MapActivity;

import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.feedback.FeedbackView;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UnionTool extends MapTool {

	/**
	 * Logger de la clase
	 */
	public static final Log log = LogFactory.getLog(UnionTool.class);

	/**
	 * Unlike the other tools it leaves clickEnabled unset and registers only action code 30; it is
	 * edit-enabled, with map and gesture handling.
	 */
	public UnionTool(Context context, MapActivity activity,
			FeedbackView view, LayerTocController toc, SelectionManager selector) {
		super(context, activity, view, toc, selector);
		this.itemId = 7210270;
		this.title = context.getResources().getString(
				R.string.tool_buttons_union);
		this.icon = R.drawable.ic_action_union;
		context.getResources().getString(
				R.string.tool_buttons_union_desc);
		this.editEnabled = true;
        this.mapEnabled = true;
        this.gestureEnabled = true;
        this.actionCodes.add(30);
		
	}

    @Override
    public final void stopAction() {

    }
    @Override
    public final boolean gestureFinished() {
        return true;
    }

    @Override
    public final void gestureFinally() {
    }

    @Override
    public final boolean isClickEvent() {
        return true;
    }

    @Override
    public final boolean isMapEvent() {
        return true;
    }

    @Override
    public final void gestureFinally(boolean obtenida) {
    }


    @Override
    public final void performAction(Layer layer, List<Feature> features, ActionMode actionMode) {

        // Only null stops here; an empty list is still handed to the finisher.
        if (features == null) return;

        Finisher unionFinisher =ConfiguredFinisherFactory.getInstance(context).getUnionFinisher(layer, context, activity , feedbackView, actionMode);

        ImportStats importStats = new ImportStats();
        // The caller's list itself, not a copy, is placed in notFound, the field through which the
        // finisher receives the features.
        importStats.notFound = features;

        unionFinisher.doFinish(importStats);

    }

}
