/*
 * Base class for the drawing tools. It holds the map fragment, sketch manager and listener given
 * at construction and reads the vertex, label and unit preferences once. It also keeps the
 * sub-tools list and the layer, items and action mode passed in by performAction, while subclasses
 * fill tools and mainTool in their constructors.
 */
package app.sketch.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.client.map.SelectionManager;
import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import java.util.ArrayList;
import java.util.List;

import app.map.tools2.MapTool;
import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;
import app.feedback.FeedbackView;
import app.presenter.EditPresenter;

/**
 * Clase base de las herramientas de dibujo.
 */
public abstract class SketchToolBase extends MapTool {
	/**
	 * These initial values are overwritten in the constructor by the stored preferences, whose
	 * defaults are true, true and "0".
	 */
	public boolean showVertices = false;
	public boolean showLabels = false;
	public String units = "0";

	/**
	 * Filled by subclass constructors and kept in insertion order.
	 */
	public final ArrayList tools = new ArrayList();

	public final CrtdrdMapFragment mapFragment;
	public final SketchManager sketchManager;
	public final EditPresenter selectionListener;

	public Layer layer;
	public List<Feature> layerItems;
	public ActionMode actionMode;
	public ActionMode previousActionMode;

	public app.map.edit.SketchToolBase mainTool;
	public app.map.edit.SketchToolBase editTool;


	public SketchToolBase(Context context, Activity activity,
			FeedbackView feedbackView, CrtdrdMapFragment mapFragment,
			LayerTocController theActiveLayer,
			SelectionManager featureSelectionManager,
			SketchManager sketchManager, EditPresenter selectionListener) {
		super(context, activity, feedbackView, theActiveLayer,
				featureSelectionManager);
		this.mapFragment = mapFragment;
		this.sketchManager = sketchManager;
		this.selectionListener = selectionListener;
		// Preferences are read only here, so a change applies only to tools built afterwards.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.showVertices = prefs.getBoolean(
				"map_showeditionvertices_preference", true);
		this.showLabels = prefs
				.getBoolean("map_showeditionlabels_preference", true);
		this.units = prefs.getString("map_units_preference", "0");

	}

	@Override
	public void performAction(Layer layer, List<Feature> layerItems, ActionMode mode) {
		// Later steps, such as saving in the subclasses, rely on these stored values.
		this.actionMode=mode;
		this.layer=layer;
		this.layerItems=layerItems;
	}

	/**
	 * Treats the selection manager as a FeatureSelectionManager: it clears every selection, resets
	 * the pending-refresh flag and repaints so the cleared selection shows at once.
	 */
	public final void cancelSelection() {
		// Por defecto se cancela la selección
		SelectionManager selectionFeature = this.selectionManager;
		((FeatureSelectionManager) selectionFeature).clearAllSelections();
		((FeatureSelectionManager) selectionFeature).refreshPending = false;

		this.mapFragment.repaintSelection();

	}

	public void refreshMap() {
		this.mapFragment.renderSketch();
	}



}
