package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Entity;

import java.util.Collection;

/**
 * Interfaz CRUD (Create, Read, Update, Delete) de objetos de tipo Entidad
 * <p>
 */
public interface EntityDAO extends EditionDAO<Entity> {
	/**
	 * Creamos una copia de la entidad que recibe por parametro y la devolvemos
	 */
	public Entity copyEntity(Entity entity);

	/**
	 * Resetea los datos de la entidad pasada por parametro.
	 * 
	 * @param entity
	 *            entidad a la que poner datos por defecto.
	 */
	public void resetEntity(Entity entity);

	/**
	 * Actualiza los datos asociados al servicio, en su capa y entidad
	 * 
	 * @param entity
	 *            (P) para la que actualizaremos los datos
	 */
	public void updateData(Entity entity);

	/**
	 * Actualiza los datos de una lista de objetos (Entidad) para algunos de los
	 * servicios heredados
	 * 
	 * @param objects
	 *            (List of Entity) lista de obejetos a actualzar.
	 */
	public void updateData(Collection<Entity> objects);
}
