package es.vellanor.ita.crtcyl.client.dao;

import es.vellanor.ita.crtcyl.core.model.Table;

import dataaccess.TableEditionDAO;

/**
 * Fabrica de DAOs de tablas
 * 
 * <p>
 */
public interface TableDAOFactory {

	/**
	 * Retorna un TableEditionDAO a partir del objeto Table
	 * 
	 * @param table
	 *            tabla obtenida del mapa de fuentes
	 * @return TableEditionDAO DAO para la tabla
	 */
	public TableEditionDAO getTableDAO(Table table);

	/**
	 * Retorna un TableEditionDAO a partir del nombre de la fuente de la
	 * entidad(tabla)
	 * 
	 * @param source
	 *            Nombre de la fuente de la entidad
	 * @return TableEditionDAO DAO para la tabla
	 */
	public TableEditionDAO getTableDAO(Table table, String source);
}
