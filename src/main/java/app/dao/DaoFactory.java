package app.dao;

import android.content.Context;

import dataaccess.TableEditionDAO;

import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

/**
 * Fábrica de DAOs de tablas y de capas. Usa el registro de clases de DAO de CrtDaoFactory
 * (crtdrdDAOInstances.properties), que se carga al obtener la instancia.
 */
public final class DaoFactory {

    /** DAO de las tablas cuya clase de atributos no está registrada. */
    public static final String TABLE_DAO_CLASS =
            "es.vellanor.ita.crtdrd.client.dao.impl.DefaultAlphanumericSqliteDAO";

    private static DaoFactory instance;

    private DaoFactory(Context context) {
        CrtDaoFactory.getInstance(context);
    }

    public static DaoFactory getInstance(Context context) {
        if (instance == null || CrtDaoFactory.INSTANCE == null) {
            instance = new DaoFactory(context);
        }
        return instance;
    }

    public static DaoFactory getDao(Context context) {
        return getInstance(context);
    }

    /**
     * DAO de la capa según su clase de atributos (por defecto DefaultSqliteDAO).
     */
    public static OverlapFeatureDAO getFeatureDao(VectorialLayer layer) throws DAOException {
        return CrtDaoFactory.resolveVectorFeatureDao(layer);
    }

    /**
     * DAO de la tabla según su clase de atributos, uno por clase y tabla. El origen no se usa.
     */
    public TableEditionDAO getTableDAO(Table table, String source) throws DAOException {
        String className = table.getAttributesClassName();
        String daoClassName = CrtDaoFactory.DAO_CLASS_NAMES.containsKey(className)
                ? (String) CrtDaoFactory.DAO_CLASS_NAMES.get(className) : TABLE_DAO_CLASS;
        return (TableEditionDAO) CrtDaoFactory.getCachedDao(table, daoClassName);
    }
}
