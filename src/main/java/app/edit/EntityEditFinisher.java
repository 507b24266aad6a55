/*
 * loadEntity queues a DaoSearchTask and save queues an UpdateFeatureCommand. Each runs inside an
 * EntityTask whose mode picks how the result is applied on the UI thread: 1 for loading, 0 for
 * saving. After a successful load, EntityTask stores the found entity back through setEntity. The
 * static blocks fill the inherited field-name collections once per class load. createFieldList
 * reads the layer's SQLite fields from the DAO that prepareDao resolved.
 */
package app.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;

import app.dao.CrtDaoFactory;
import app.feedback.FeedbackView;
import app.op.AsyncTask2;
import app.op.QueryParams;
import app.task2.DaoSearchTask;
import app.task2.UpdateFeatureCommand;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.Filter;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.BaseSpatiaLiteFeatureDAO;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;
import es.vellanor.ita.crtdrd.photos.dao.impl.AbstractPhotoDAO;
import es.vellanor.ita.frmdrd.client.ui.finisher.RenraNexFinisher;

import java.util.ArrayList;
import java.util.List;

/**
 * Carga la entidad desde la BD y guarda en ella los cambios de la edición
 *  
 */
public final class EntityEditFinisher extends RenraNexFinisher {
	
    /**
     * Set by prepareDao. While it is null, createFieldList returns an empty list, so prepareDao
     * must run first for any fields to appear.
     */
    public OverlapFeatureDAO dao;
    static {
    	// Most names are added in both all-upper and all-lower form. For example, "updateDate"
    	// adds "UPDATEDATE" and "updatedate" but not "updateDate" itself, so an exact-match lookup
    	// finds only those two spellings. The additions are static and shared by every instance.
    	hiddenFieldNames.add("pk_uid");
    	hiddenFieldNames.add("PK_UID");
    	hiddenFieldNames.add("c_uuid".toLowerCase());
    	hiddenFieldNames.add("c_uuid".toUpperCase());
    	hiddenFieldNames.add("f_actuacion".toUpperCase());
    	hiddenFieldNames.add("f_actuacion".toLowerCase());
    	hiddenFieldNames.add("updateDate".toUpperCase());
    	hiddenFieldNames.add("updateDate".toLowerCase());
    	hiddenFieldNames.add("f_creacion".toUpperCase());
    	hiddenFieldNames.add("f_creacion".toLowerCase());
    	hiddenFieldNames.add("creationDate".toUpperCase());
    	hiddenFieldNames.add("creationDate".toLowerCase());
    	hiddenFieldNames.add("f_sincro".toUpperCase());
    	hiddenFieldNames.add("f_sincro".toLowerCase());
    	hiddenFieldNames.add("username".toUpperCase());
    	hiddenFieldNames.add("username".toLowerCase());
    	hiddenFieldNames.add("c_usuario".toUpperCase());
    	hiddenFieldNames.add("c_usuario".toLowerCase());
    	hiddenFieldNames.add("latitude".toUpperCase());
    	hiddenFieldNames.add("latitude".toLowerCase());
    	hiddenFieldNames.add("longitude".toUpperCase());
    	hiddenFieldNames.add("longitude".toLowerCase());
    	hiddenFieldNames.add("x_latitud".toUpperCase());
    	hiddenFieldNames.add("x_latitud".toLowerCase());
    	hiddenFieldNames.add("x_longitud".toUpperCase());
    	hiddenFieldNames.add("x_longitud".toLowerCase());
    	hiddenFieldNames.add("pk_uid");
    	hiddenFieldNames.add("file");
    	hiddenFieldNames.add("datetime");
    }

    static {
    	// Unlike the hidden names, these are added only in the exact case written, e.g.
    	// "PERIMETER" but not "perimeter".
    	editableFieldNames.add("pk_uid");
    	editableFieldNames.add("c_uuid");
    	editableFieldNames.add("c_refrec");
    	editableFieldNames.add("b_insp");
    	editableFieldNames.add("f_insp");
    	editableFieldNames.add("c_uuid");
    	editableFieldNames.add("f_actuacion");
    	editableFieldNames.add("f_creacion");
    	editableFieldNames.add("PERIMETER");
    	editableFieldNames.add("AREA");
    	editableFieldNames.add("LENGTH");
    	editableFieldNames.add("d_observa");
    }

    /**
     * EntityTask calls this to replace the entity with the first search result before
     * loadEntityData runs.
     */
    public static void setEntity(EntityEditFinisher finisher, Entity entity) {
    	finisher.entity = entity;
    }

    /**
     * The context, action mode and dialog accessors return the same inherited fields under several
     * names, for use from EntityTask.
     */
    public static Context getContext(EntityEditFinisher finisher) {
    	return finisher.context;
    }

    public static Context getContextSecondary(EntityEditFinisher finisher) {
    	return finisher.context;
    }

    public static Context getHostContext(EntityEditFinisher finisher) {
    	return finisher.context;
    }

    public static ActionMode getActionMode(EntityEditFinisher finisher) {
    	return finisher.actionMode;
    }

    public static ActionMode getActionModeSecondary(EntityEditFinisher finisher) {
    	return finisher.actionMode;
    }

    public static Dialog getDialog(EntityEditFinisher finisher) {
    	return finisher.dialog;
    }

    public static Dialog getDialogSecondary(EntityEditFinisher finisher) {
    	return finisher.dialog;
    }

    public static Context getContextThird(EntityEditFinisher finisher) {
    	return finisher.context;
    }

    public static Context getContextFourth(EntityEditFinisher finisher) {
    	return finisher.context;
    }

	
    @Override
	public final void prepareDao() throws DAOException {
		// Get overlap dao
		CrtDaoFactory daoFactory = CrtDaoFactory.getInstance(this.context);
		// The inherited table must be a VectorialLayer, or the cast throws before any DAO is
		// stored. A DAOException propagates to the caller.
		dao = daoFactory.resolveVectorFeatureDao((VectorialLayer)table);		
	}
    

	
	@Override
	public final void loadEntity() {
		// The filter matches "pk_id" against the current entity's id, so entity, with its id and
		// table, must already be set.
		Filter filter = new Filter();
		filter.setParameter("pk_id", entity.getId());
		QueryParams qp = new QueryParams();
		qp.filter = filter;
		qp.table = entity.getTable();
		AsyncTask2 task = new DaoSearchTask(context);
		task.input = qp;
		// Mode 1 takes EntityTask's loading branch, which expects a List and keeps its first
		// element.
		new EntityTask(this, 1).execute(new AsyncTask2[]{task});
	}

	@Override
	public final void save() {
		AsyncTask2 task = new UpdateFeatureCommand(context);
		task.input = (Feature)entity;
		// Mode 0 takes EntityTask's saving branch, which expects a Boolean. The entity must be a
		// Feature, or the cast above throws first.
		new EntityTask(this, 0).execute(new AsyncTask2[]{task});
	}

	@Override
	public final void onCancel() {
		close();
	}


	@Override
	public final List createFieldList() {
		List res = new ArrayList();
		// A DAO that is not an AbstractPhotoDAO must be a BaseSpatiaLiteFeatureDAO, or the cast
		// throws.
		if (dao != null) {
			if (dao instanceof AbstractPhotoDAO) {
				res = ((AbstractPhotoDAO)dao).getSqliteFields((VectorialLayer)table);
			} else {
				res = ((BaseSpatiaLiteFeatureDAO)dao).getSqliteFields((VectorialLayer)table);
			}
		}
		return res;
	}

	public EntityEditFinisher(Context context, Activity activity, FeedbackView feedbackView, ActionMode actionMode) {
		super(context, activity, feedbackView, actionMode);
	}

}
