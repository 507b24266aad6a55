/*
 * Maps the attribute class name of a table or layer to a DAO class name, creates that DAO by
 * reflection and keeps one instance per DAO class and table. The constructor fills the static name
 * map with built-in entries, adds entries from the crtdrdDAOInstances.properties asset and creates
 * an empty static cache. The getters and the static resolve methods then look up the class name,
 * fall back to a default DAO class and go through getCachedDao. Both maps are static and are set
 * up by the constructor, so the static methods need a factory to have been constructed; destroy
 * empties both maps and drops the shared instance.
 */
package app.dao;

import android.content.Context;

import es.vellanor.ita.crtcyl.client.dao.AbstractDAO;
import es.vellanor.ita.crtcyl.client.dao.DAOException;
import es.vellanor.ita.crtcyl.client.dao.DAOFactory;
import es.vellanor.ita.crtcyl.client.dao.EditionDAO;
import es.vellanor.ita.crtcyl.client.dao.EntityDAO;
import es.vellanor.ita.crtcyl.client.dao.FeatureDAO;
import es.vellanor.ita.crtcyl.client.dao.NavigationDAO;
import es.vellanor.ita.crtcyl.client.dao.impl.WMSServiceDescriptor;
import es.vellanor.ita.crtcyl.client.dao.source.RasterLiteServiceDescriptor;
import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.dao.impl.OverlapFeatureDAO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import app.dialog.FragmentHelpers;

public final class CrtDaoFactory implements DAOFactory {

    public static final Log LOG = LogFactory.getLog(CrtDaoFactory.class);

    public static final String LAYER_DAO_CLASS =
            "es.vellanor.ita.crtcyl.client.dao.LayerDAO";

    public static final String WMS_DAO_CLASS =
            "es.vellanor.ita.crtcyl.client.dao.impl.WMSDAO";

    public static final String RASTER_DAO_CLASS =
            "es.vellanor.ita.crtcyl.client.dao.impl.RasterLiteDAO";

    /**
     * Keys are attribute class names, in full or short form such as "MultiSqlite", and values are
     * the DAO class names to instantiate; the map is null until the constructor runs and again
     * after destroy.
     */
    public static HashMap DAO_CLASS_NAMES = null;

    /**
     * Holds the DAOs already created, keyed by DAO class name plus table id, so each pair is
     * instantiated once while the cache lives.
     */
    public static Hashtable DAO_CACHE = null;

    public static CrtDaoFactory INSTANCE = null;

    /**
     * Creates the shared factory lazily on the first call; later calls ignore their context and
     * return the same object until destroy clears INSTANCE.
     */
    public static CrtDaoFactory getInstance(Context context) {
        if( INSTANCE == null ){
            INSTANCE = new CrtDaoFactory(context);
        }
        return INSTANCE;
    }

    /**
     * Because the maps are static, each construction replaces DAO_CLASS_NAMES and the cache for
     * every user, so any DAOs cached before are no longer found.
     */
    public CrtDaoFactory(Context context){
        // Las entradas por defecto. De esta forma, si no existe el fichero de propiedades
        // funcionaría igualmente.
        DAO_CLASS_NAMES = new HashMap();
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.data.FeatureDataImpl", "es.vellanor.ita.crtdrd.dao.FeatureDAOImpl");
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.data.MultiSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultMultiSqliteDAO");
        DAO_CLASS_NAMES.put("MultiSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultMultiSqliteDAO");
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.data.MultiLargeSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultLargeMultiSqliteDAO");
        DAO_CLASS_NAMES.put("MultiLargeSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultLargeMultiSqliteDAO");
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.data.LargeSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultLargeSqliteDAO");
        DAO_CLASS_NAMES.put("LargeSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultLargeSqliteDAO");
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.data.AlphanumSqlite", "es.vellanor.ita.crtdrd.client.dao.impl.DefaultAlphanumericSqliteDAO");
        DAO_CLASS_NAMES.put("es.vellanor.ita.crtdrd.client.dao.impl.QuerySqliteDAO", "es.vellanor.ita.crtdrd.client.dao.impl.QuerySqliteDAO");
        DAO_CLASS_NAMES.put("QuerySqlite", "es.vellanor.ita.crtdrd.client.dao.impl.QuerySqliteDAO");

        // If the asset is missing, open throws IOException, which is logged as a warning, and only
        // the built-in entries remain.
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open("crtdrdDAOInstances.properties");

            Properties config = new Properties();
            config.load(is);

            Set<Object> instanceKeys = config.keySet();
            if (instanceKeys != null) {
                for( Object keyObj: instanceKeys ) {
                    String instanceId = (String) keyObj;
                    // Built-in entries take precedence: a properties line for a key such as
                    // MultiSqlite is ignored, while a key not yet present is added.
                    if (!DAO_CLASS_NAMES.containsKey(instanceId)) {
                        String className = (String) config.get(instanceId);
                        if (className != null) {
                            DAO_CLASS_NAMES.put(instanceId, className);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOG.warn("Error al cargar las instancias de los DAOs del fichero de propiedades ¿el fichero no existe?");

        } finally {
            FileUtils2.closeInputStream(is);
        }
        DAO_CACHE = new Hashtable();
    }

    @Override
    public final AbstractDAO getDAO(String daoClass) throws DAOException {
        return getCachedDao(null, daoClass);
    }

    @Override
    public final void setProperties(Map params) {
    }

    @Override
    public final void setProperty(String name, Object value) {
    }

    @Override
    public final EntityDAO getEntityDAO(Entity table) throws DAOException {
        return getEntityDAO(table, null);
    }

    @Override
    public final EntityDAO getEntityDAO(Entity table, String daoClass) throws DAOException {
        // Returns null, rather than throwing, when the entity or its table is missing.
        if (table == null || table.getTable() == null)
            return null;

        String className = table.getTable().getAttributesClassName();

        String daoClassName;
        // An unknown attribute class name, null included, falls back to the alphanumeric SQLite
        // DAO; for example "LargeSqlite" resolves to DefaultLargeSqliteDAO.
        if( DAO_CLASS_NAMES.containsKey(className) ) {
            daoClassName = (String) DAO_CLASS_NAMES.get(className);
        } else {
            daoClassName = "es.vellanor.ita.crtdrd.client.dao.impl.DefaultAlphanumericSqliteDAO";
        }
        // A mapped class that is not an EntityDAO fails this cast with ClassCastException, not
        // DAOException.
        return (EntityDAO) getCachedDao(table.getTable(), daoClassName);
    }

    @Override
    public final FeatureDAO getFeatureDAO(Feature feature) throws DAOException {
        return resolveFeatureDao(feature);
    }

    @Override
    public final FeatureDAO getFeatureDAO(Feature feature, String daoClass) throws DAOException {
        return resolveFeatureDao(feature);
    }

    @Override
    public final EditionDAO getLayerDAO() throws DAOException {
        return (EditionDAO) getCachedDao(null, LAYER_DAO_CLASS);
    }

    @Override
    public final EditionDAO getLayerDAO(String daoClass) throws DAOException {
        return (EditionDAO) getCachedDao(null, LAYER_DAO_CLASS);
    }

    @Override
    public final EditionDAO getTableDAO() {
        return null;
    }

    @Override
    public final EditionDAO getTableDAO(String daoClass) {
        return null;
    }

    @Override
    public final NavigationDAO getNavigationDAO(RasterLayer rasterlayer) throws DAOException {
        return getNavigationDAO(rasterlayer, null);
    }

    @Override
    public final NavigationDAO getNavigationDAO(RasterLayer rasterLayer, String daoClass) throws DAOException {
        if (rasterLayer == null)
            return null;

        NavigationDAO dao = null;

        // Picks the DAO from the type of the layer's source: a WMS descriptor gives WMSDAO, a
        // RasterLite descriptor gives RasterLiteDAO, and any other source leaves clase null, so
        // the method returns null.
        final String clase = rasterLayer.getSource() instanceof WMSServiceDescriptor?
                WMS_DAO_CLASS: (rasterLayer.getSource() instanceof RasterLiteServiceDescriptor?
                RASTER_DAO_CLASS : null);

        if (clase != null)
            dao = (NavigationDAO) getCachedDao(rasterLayer, clase);

        return dao;
    }

    @Override
    public final EntityDAO getEntityDAO(Table table) {
        return null;
    }

    @Override
    public final EntityDAO getEntityDAO(Table table, String daoClass) {
        return null;
    }

    @Override
    public final EntityDAO getEntityDAO(String daoClass) {
        return null;
    }

    @Override
    public final FeatureDAO getFeatureDAO(VectorialLayer vectorialLayer) throws DAOException {
        return resolveVectorFeatureDao(vectorialLayer);
    }

    @Override
    public final FeatureDAO getFeatureDAO(VectorialLayer vectorialLayer, String daoClass) throws DAOException {
        return resolveVectorFeatureDao(vectorialLayer);
    }

    @Override
    public final FeatureDAO getFeatureDAO(String daoClass) {
        return null;
    }

    @Override
    public final NavigationDAO getNavigationDAO(VectorialLayer vectorialLayer) throws DAOException {
        return getNavigationDAO(vectorialLayer, null);
    }

    @Override
    public final NavigationDAO getNavigationDAO(VectorialLayer vectorialLayer, String daoClass) throws DAOException {
        if (vectorialLayer == null)
            return null;

        // Does the same lookup as the feature resolvers, with the layer as the cache table, so a
        // navigation request and a feature request for one layer that resolve to the same class
        // get the same instance.
        String className = vectorialLayer.getAttributesClassName();
        String daoClassName;

        if( DAO_CLASS_NAMES.containsKey(className) )
            daoClassName = (String) DAO_CLASS_NAMES.get(className);
        else
            daoClassName = "es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO";

        return (NavigationDAO) getCachedDao(vectorialLayer, daoClassName);
    }

    @Override
    public final void destroy() {
        // The null checks let destroy run more than once; after it, getInstance builds a fresh
        // factory with fresh maps.
        if (DAO_CLASS_NAMES != null)
            DAO_CLASS_NAMES.clear();

        DAO_CLASS_NAMES = null;

        if (DAO_CACHE != null)
            DAO_CACHE.clear();

        DAO_CACHE = null;

        INSTANCE = null;
    }

    /**
     * Uses the feature's layer, not the feature, for both the lookup and the cache key, so all
     * features of one layer share one DAO.
     */
    public static OverlapFeatureDAO resolveFeatureDao(Feature feature) throws DAOException {
        if (feature == null || feature.getLayer() == null)
            return null;

        String className = feature.getLayer().getAttributesClassName();
        String daoClassName;

        if( DAO_CLASS_NAMES.containsKey(className) )
            daoClassName = (String) DAO_CLASS_NAMES.get(className);
        else
            daoClassName = "es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO";

        // Every DAO class reached through this path must be an OverlapFeatureDAO, or this cast
        // throws.
        return (OverlapFeatureDAO)getCachedDao(feature.getLayer(), daoClassName);
    }

    public static OverlapFeatureDAO resolveVectorFeatureDao(VectorialLayer vectorialLayer) throws DAOException {
        if (vectorialLayer == null)
            return null;

        String className = vectorialLayer.getAttributesClassName();
        String daoClassName;

        if( DAO_CLASS_NAMES.containsKey(className) )
            daoClassName = (String) DAO_CLASS_NAMES.get(className);
        else
            daoClassName = "es.vellanor.ita.crtdrd.client.dao.impl.DefaultSqliteDAO";

        return (OverlapFeatureDAO)getCachedDao(vectorialLayer, daoClassName);
    }

    /**
     * Returns null without touching the cache when table or daoClassName is null; otherwise it
     * creates the DAO on the first request for that key and returns the cached object afterwards.
     */
    public static AbstractDAO getCachedDao(Table table, String daoClassName) throws DAOException {
        AbstractDAO result = null;

        if( table != null  && daoClassName != null ){
            // una instancia por clase de DAO y tabla
            String cacheKey = FragmentHelpers.newBuilder(daoClassName).append(table.getId()).toString();
            if( !DAO_CACHE.containsKey(cacheKey) ) {
                try {
                    // Needs an accessible no-argument constructor; a missing class, an abstract
                    // class or an inaccessible constructor is wrapped in DAOException, and nothing
                    // is cached because put runs only after creation succeeds.
                    Class fClass = Class.forName(daoClassName);
                    result = (AbstractDAO) fClass.newInstance();
                } catch (InstantiationException e) {
                    throw new DAOException(e);
                } catch (IllegalAccessException e) {
                    throw new DAOException(e);
                } catch (ClassNotFoundException e) {
                    throw new DAOException(e);
                }
                DAO_CACHE.put(cacheKey, result);
            } else {
                result = (AbstractDAO) DAO_CACHE.get(cacheKey);
            }
        }
        return result;
    }
}
