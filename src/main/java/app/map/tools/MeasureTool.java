/*
 * Top-level measuring tool that bundles a length and an area sub-tool. Both receive this instance
 * as their Action and look up their sketch by it, so they share one sketch, and each reshapes its
 * first geometry when activated. Length is registered first and made the main tool. Its gesture
 * hooks are fixed: it is neither a click nor a map event, a gesture always counts as finished, and
 * the stop and finally callbacks do nothing.
 */
package app.map.tools;

import android.app.Activity;
import android.content.Context;

import es.vellanor.ita.crtcyl.client.map.sketch.SketchManager;
import es.vellanor.ita.crtdrd.R;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

import app.layer.LayerTocController;
import app.selection.FeatureSelectionManager;
import app.feedback.FeedbackView;
import app.presenter.EditPresenter;

/**
 * Herramienta principal de medición de longitud y area
 */
public final class MeasureTool extends app.sketch.tools.SketchToolBase {

    public MeasureTool(final Context context, final Activity activity, final FeedbackView feedback, final CrtdrdMapFragment crtdrdMapFragment, final LayerTocController toc,
                       final FeatureSelectionManager actionSelector, final SketchManager manager, final EditPresenter sketchActions) {
        super(context, activity, feedback, crtdrdMapFragment, toc, actionSelector, manager, sketchActions);

        final AreaTool areaTool = new AreaTool(context, activity, feedback, crtdrdMapFragment, toc, actionSelector, this);
        final LengthTool lengthTool = new LengthTool(context, activity, feedback, crtdrdMapFragment, toc, actionSelector, this);
        tools.add(lengthTool);
        tools.add(areaTool);

        // Length measuring is the sub-tool this tool starts with.
        this.mainTool = lengthTool;

        itemId = 4009_0138;
        icon = R.drawable.ic_tool_measure;
        title = context.getResources().getString(R.string.measureTool_name);
        context.getResources().getString(R.string.measureTool_description);
    }

    @Override
    public final void stopAction() {

    }

    @Override
    public final boolean isClickEvent() {
        return false;
    }

    @Override
    public final boolean isMapEvent() {
        return false;
    }

    @Override
    public final boolean gestureFinished() {
        return true;
    }

    @Override
    public final void gestureFinally() {
    }

    @Override
    public final void gestureFinally(final boolean completed) {
    }
}
