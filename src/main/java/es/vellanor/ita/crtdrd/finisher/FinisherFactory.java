/*
 * Declares one factory method per layer edit operation. Each returns a Finisher built from the
 * given layer, context, source activity, feedback view and action mode, and the implementation
 * picks the concrete finisher.
 */
package es.vellanor.ita.crtdrd.finisher;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;
import es.vellanor.ita.frmdrd.client.ui.finisher.Finisher;

import app.feedback.FeedbackView;

public interface FinisherFactory {

    /**
     * Only the copy finisher also receives the map fragment; the other five methods share the same
     * parameter list.
     */
    Finisher getCopyFinisher(Layer layer, Context context,
                             Activity source, FeedbackView feedbackView, CrtdrdMapFragment fragment, ActionMode actionMode);

    Finisher getCreateFinisher(Layer layer, Context context,
                               Activity source, FeedbackView feedbackView, ActionMode actionMode);

    Finisher getRenraNexFinisher(Layer layer, Context context,
                                  Activity source, FeedbackView feedbackView, ActionMode actionMode);

    Finisher getUnionFinisher(Layer layer, Context context,
                              Activity source, FeedbackView feedbackView, ActionMode actionMode);

    Finisher getDeleteFinisher(Layer layer, Context context,
                               Activity source, FeedbackView feedbackView, ActionMode actionMode);

    Finisher getDivisionFinisher(Layer layer, Context context,
                                 Activity source, FeedbackView feedbackView, ActionMode actionMode);
}
