package es.vellanor.ita.crtdrd.client.ui.finisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;

import app.renranex.RenraNexActivity;
import app.finisher.ImportStats;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtdrd.UserFormRenraNexActivity;
import es.vellanor.ita.frmdrd.client.ui.finisher.EntityFinisher;

import app.feedback.FeedbackView;

import java.util.List;

/**
 * Opens UserFormRenraNexActivity for the entity produced by an import.
 */
public class UserFormRenraNexFinisher extends EntityFinisher {

    public UserFormRenraNexFinisher(Context context, Activity source,
                                     FeedbackView feedbackView, ActionMode actionMode) {
        super(context, source, feedbackView, actionMode);
    }

    @Override
    public void doFinish(ImportStats stats) {

        // A non-null notFound list replaces the inherited entity with its first element. A null
        // list keeps the current entity.
        List<Entity> addedEntities = stats.notFound;
        if (addedEntities != null) {
            entity = addedEntities.get(0);
        }

        // State passes to the new activity through static fields on RenraNexActivity, not intent
        // extras, so it must be set before startActivity.
        RenraNexActivity.feedbackView = feedbackView;
        RenraNexActivity.entity = entity;
        RenraNexActivity.actionMode = actionMode;

        Intent intent = new Intent(context, UserFormRenraNexActivity.class);
        context.startActivity(intent);

    }


    public void loadEntityData() {

    }


    public void prepareLayout() {

    }
}
