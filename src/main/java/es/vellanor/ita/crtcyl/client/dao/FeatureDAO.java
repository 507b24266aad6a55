package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Feature;

import java.util.Collection;

/**
 * Interfaz CRUD (Create, Read, Update, Delete) de objetos de tipo Feature
 * <p>
 */
public interface FeatureDAO extends EditionDAO<Feature> {

	/**
	 * Creamos una copia de la entidad que recibe por parametro y la devolvemos
	 */
	public Feature copyFeature(Feature feature);

	/**
	 * Resetea los datos de la entidad pasada por parametro.
	 * 
	 * @param entity
	 *            entidad a la que poner datos por defecto.
	 */
	public void resetFeature(Feature entity);

	/**
	 * Actualiza los datos asociados a la feature, no actualiza la geometria
	 * 
	 * @param feature
	 *            para la que actualizaremos los datos
	 */
	void updateData(Feature feature) throws DAOException;

	/**
	 * Actualiza los datos de una lista de objetos para algunos de los servicios
	 * heredados.
	 * 
	 * @param objects
	 *            (List of Ts) lista de obejetos a actualzar.
	 */
	public void updateData(Collection<Feature> objects);

	/**
	 * Actualizaremos la geometria del objeto que se pasa por parametro
	 * 
	 * @param feature
	 */
	public void updateGeometry(Feature feature);

}
