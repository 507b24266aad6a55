package es.vellanor.ita.frmdrd.client.ui.finisher;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;

import app.feedback.FeedbackView;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;

import app.dao.DaoFactory;

import dataaccess.TableEditionDAO;
import app.op.AsyncTask2;
import app.op.EntityCheckTask;
import app.op.FilteredQueryTask;
import app.op.QueryParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Ventana de edición de entidades
 */
public final class EntityEditFinisher extends RenraNexFinisher {
    /**
     * Set in prepareDao; while it is null, createFieldList returns an empty list.
     */
    public TableEditionDAO dao;
    //<editor-fold desc="Constructor y métodos de acceso">
    static {
        // Both cases are added because prepareLayout checks this list with exact-case matching.
        // Mixed-case names are not hidden.
        hiddenFieldNames.add("pk_uid");
        hiddenFieldNames.add("PK_UID");
        hiddenFieldNames.add("c_uuid".toLowerCase());
        hiddenFieldNames.add("c_uuid".toUpperCase());
        //Fechas de actuación, creación y sincronización
        hiddenFieldNames.add("f_actuacion".toUpperCase());
        hiddenFieldNames.add("f_actuacion".toLowerCase());
        hiddenFieldNames.add("f_creacion".toUpperCase());
        hiddenFieldNames.add("f_creacion".toLowerCase());
        hiddenFieldNames.add("f_sincro".toUpperCase());
        hiddenFieldNames.add("f_sincro".toLowerCase());

        editableFieldNames.add("pk_uid");
        editableFieldNames.add("c_uuid");
        editableFieldNames.add("b_insp");
        editableFieldNames.add("f_insp");
        editableFieldNames.add("c_uuid");
        editableFieldNames.add("f_actuacion");
        editableFieldNames.add("f_creacion");
        editableFieldNames.add("d_observa");
    }

    public EntityEditFinisher(Context context, Activity parentActivity,
                              FeedbackView feedbackView, ActionMode actionMode) {
        super(context, parentActivity, feedbackView, actionMode);
    }
    //</editor-fold>

    //<editor-fold desc="Métodos de Finisher">
    /**
     * Crea la lista de campos a tratar
     * @return La lista de campos a tratar.
     */
    @Override
    public final List createFieldList() {
        // With an empty list prepareLayout shows no fields, so it shows the no-fields message and
        // dismisses the dialog.
        List res = new ArrayList<>();
        if (dao != null) {
            res = dao.getSqliteFields(table);
        }
        return res;
    }

    /**
     * Cierra la ventana de edición
     */
    @Override
    public final void onCancel() {
        close();
    }

    /**
     * Guarda la entidad en segundo plano
     */
    @Override
    public final void save() {
        // Runs as operation 0, so the result is shown as a save outcome.
        AsyncTask2 task = new EntityCheckTask(context);
        task.input = entity;
        new FinisherTask(this, 0).execute(new AsyncTask2[]{task});
    }
    //</editor-fold>

    //<editor-fold desc="Más métodos de RenraNexFinisher">
    /**
     * Carga el DAO para la tabla.
     */
    @Override
    public final void prepareDao() throws DAOException {
        dao = DaoFactory.getDao(context).getTableDAO(table, null);
    }

    /**
     * Este método carga en la ventana la información de la entidad situada en la base de datos. Se recupera
     * mediante una consulta con el campo id
     */
    @Override
    public final void loadEntity() {
        QueryParams queryParams = new QueryParams();
        Filter filter = new Filter();

        // The query filters on "pk_id" with the entity's id. The result is handled as operation 1,
        // which uses only its first row.
        filter.setParameter("pk_id", entity.getId());
        queryParams.filter = filter;
        queryParams.table = entity.getTable();
        AsyncTask2 task = new FilteredQueryTask(context);
        task.input = queryParams;
        new FinisherTask(this, 1).execute(new AsyncTask2[]{task});
    }
    //</editor-fold>
}
