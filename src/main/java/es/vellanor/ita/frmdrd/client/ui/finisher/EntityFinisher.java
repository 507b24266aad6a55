/*
 * Abstract DialogFinisher base that gives subclasses a shared logger and an entity field, passing
 * its constructor arguments unchanged to DialogFinisher.
 */
package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.crtcyl.core.model.Entity;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class EntityFinisher extends DialogFinisher {
    protected static final Log LOGGER = LogFactory.getLog(EntityFinisher.class);

    /**
     * Not set here; it stays null until a subclass assigns it.
     */
    protected Entity entity;

    protected EntityFinisher(Context context, Activity parentActivity,
                             FeedbackView feedbackView, ActionMode actionMode) {
        super(context, parentActivity, feedbackView, actionMode);
    }
}
