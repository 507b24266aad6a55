package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Entity;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Layer;
import es.vellanor.ita.crtcyl.core.model.RasterLayer;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.VectorialLayer;

import java.util.Map;

/**
 * Fabrica Abstracta para los DAOs
 * <p/>
 * <p/>
 * 
 * @param <T>
 *            Entity's Layer Type
 */
public interface DAOFactory<T> {

	/**
	 * Destruccion de elementos internos y cierre de conexiones abiertas
	 */
	public void destroy();

	/**
	 * Devuelve un DAO generico por nombre de fuente
	 * 
	 * @param source
	 *            Nombre de la fuente
	 * @return AbstractDAO
	 * @throws DAOException
	 */
	AbstractDAO getDAO(String source) throws DAOException;

	/**
	 * Retorna un EntityDAO a partir del objeto Entity.class
	 * 
	 * @param entity
	 *            clase Entity obtenida del mapa de fuentes
	 * @return EntityDAO DAO para entidades a partir de la clase entity
	 */
	EntityDAO getEntityDAO(Entity entity) throws DAOException;

	/**
	 * Retorna un EntityDAO a partir del nombre de la fuente de la entidad
	 * 
	 * @param source
	 *            Nombre de la fuente de la entidad
	 * @return EntityDAO DAO para entidades
	 */
	EntityDAO getEntityDAO(Entity entity, String source) throws DAOException;

	/**
	 * Retorna un EntityDAO a partir del objeto Table.class
	 * 
	 * @param table
	 *            clase Entity obtenida del mapa de fuentes
	 * @return EntityDAO DAO para entidades a partir de la clase entity
	 */
	EntityDAO getEntityDAO(Table table);

	/**
	 * Retorna un EntityDAO a partir del nombre de la fuente de la entidad
	 * 
	 * @param source
	 *            Nombre de la fuente de la entidad
	 * @return EntityDAO DAO para entidades
	 */
	EntityDAO getEntityDAO(Table table, String source);

	/**
	 * Retorna un EntityDAO a partir del nombre de la fuente de la entidad
	 * incluyendo el nombre de la entidad
	 * 
	 * @param source
	 *            Nombre de la fuente de la entidad
	 * @return EntityDAO DAO para entidades
	 */
	EntityDAO getEntityDAO(String source);

	/**
	 * Retorna un FeatureDAO a partir del objeto Feature.class
	 * 
	 * @param feature
	 *            clase Vectorial obtenida del mapa de fuentes
	 * @return FeatureDAO DAO para entidades
	 */
	FeatureDAO getFeatureDAO(Feature feature) throws DAOException;

	/**
	 * Retorna un FeatureDAO a partir del nombre de la fuente del Feature
	 * 
	 * @param source
	 *            Nombre del servicio del Feature
	 * @return FeatureDAO DAO para entidades
	 */
	FeatureDAO getFeatureDAO(Feature feature, String source)
			throws DAOException;

	/**
	 * Retorna un FeatureDAO a partir del objeto Vectorial.class
	 * 
	 * @param layer
	 *            clase Vectorial obtenida del mapa de fuentes
	 * @return FeatureDAO DAO para entidades
	 */
	FeatureDAO getFeatureDAO(VectorialLayer layer) throws DAOException;

	/**
	 * Retorna un feature DAO a partir del nombre de la fuente de la capa
	 * vectorial
	 * 
	 * @param source
	 *            Nombre de la fuente de la capa vectorial
	 * @return FeatureDAO DAO para CapasVectoriales
	 */
	FeatureDAO getFeatureDAO(VectorialLayer featureLayer, String source)
			throws DAOException;

	/**
	 * Retorna un feature DAO a partir del nombre de la fuente de la capa
	 * vectorial
	 * 
	 * @param source
	 *            Nombre de la fuente de la capa vectorial
	 * @return FeatureDAO DAO para CapasVectoriales
	 */
	FeatureDAO getFeatureDAO(String source);

	/**
	 * Retorna un layerDAO a partir de la fuente genérica de datos de las capas
	 * 
	 * @return LayerDAO DAO para capas
	 */
	EditionDAO <Layer> getLayerDAO() throws DAOException;

	/**
	 * Retorna un layerDAO a partir de la fuente genérica de datos de la capa
	 * 
	 * @param source
	 *            Nombre de la fuente genérica para las capas
	 * @return LayerDAO DAO para capas
	 */
	EditionDAO <Layer> getLayerDAO(String source) throws DAOException;

	/**
	 * Retorna un NavigationRasterDAO a partir de la capa Raster
	 * 
	 * @param layer
	 *            capa Raster
	 * @return NavigationDAO DAO para capas Raster
	 */
	NavigationDAO<RasterLayer<T>> getNavigationDAO(RasterLayer<T> layer) throws DAOException;

	/**
	 * Retorna un NavigationRasterDAO a partir de la fuente
	 * 
	 * @param source
	 *            Nombre de la fuente de la capa Raster
	 * @return NavigationDAO DAO para capas Raster
	 */
	NavigationDAO<RasterLayer<T>> getNavigationDAO(RasterLayer<T> layer,String source) throws DAOException;

	/**
	 * Retorna un NavigationFeatureDAO a partir de la capa vectorial
	 * 
	 * @param layer
	 *            capa vectorial
	 * @return NavigationDAO DAO para CapasVectoriales
	 */
	public NavigationDAO<VectorialLayer> getNavigationDAO(VectorialLayer layer)
			throws DAOException;

	/**
	 * Retorna un NavigationFeatureDAO a partir de la fuente
	 * 
	 * @param source
	 *            Nombre de la fuente de la capa vectorial
	 * @return NavigationDAO DAO para CapasVectoriales
	 */
	public NavigationDAO<VectorialLayer> getNavigationDAO(VectorialLayer layer,String source)
			throws DAOException;

	/**
	 * Retorna un EditionDAO para tablas
	 * 
	 * @return EditionDAO DAO para tablas
	 */
	EditionDAO <Table> getTableDAO();

	/**
	 * Retorna un EditionDAO para tablas a partir del nombre de la fuente de la
	 * entidad(tabla)
	 * 
	 * @param source
	 *            Nombre de la fuente de la entidad
	 * @return EditionDAO DAO para tablas
	 */
	EditionDAO <Table> getTableDAO(String source);


	/**
	 * Configuration for the factory as a whole, as key/value pairs. Values are typed Object, so
	 * each implementation has to cast what it reads, and a value of the wrong type only fails
	 * where it is cast, not here. T is the raster image type and appears only in the
	 * RasterLayer<T> navigation DAOs this factory returns.
	 */
	public void setProperties(Map<String, Object> properties);

	/**
	 * Sets a single entry of the same configuration that setProperties supplies as a whole.
	 */
	public void setProperty(String key, Object value);
}
